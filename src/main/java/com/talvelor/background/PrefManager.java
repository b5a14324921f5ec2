/*
 * Reads tile colours from the default SharedPreferences under fixed keys. Each getter uses one
 * shared lookup that falls back to the tile_on colour resource when its key was never stored.
 * Nothing here writes these keys.
 */
package com.talvelor.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.talvelor.R;

/**
 * Saved tile colours. Every colour falls back to the default tile colour.
 */
public class PrefManager {
    private final Context context;

    public PrefManager(Context context) {
        this.context = context;
    }

    private int getColor(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback colour is read from resources on every call, even when a stored value
        // exists, because the default argument is evaluated first.
        return prefs.getInt(key, ContextCompat.getColor(context, R.color.tile_on));
    }

    public int getDefaultColor() {
        return getColor("DEFAULT_COLOR");
    }

    public int getWifiDefaultColor() {
        return getColor("WIFI_DEFAULT_COLOR");
    }

    public int getTorchDefaultColor() {
        return getColor("TORCH_DEFAULT_COLOR");
    }

    public int getDataDefaultColor() {
        return getColor("DATA_DEFAULT_COLOR");
    }
}
