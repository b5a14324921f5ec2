/*
 * Reads app settings from the default SharedPreferences, one key per method, and returns a fixed
 * default when a key was never written; the wallpaper-updated flag is the only value written here.
 * It also reads system state: whether this app's accessibility service is enabled, whether the app
 * may write system settings, and whether auto-rotate is on. Every method is static and takes a
 * Context, and the preferences are fetched again on each call, so the class holds no state of its
 * own.
 */
package com.talvelor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.talvelor.R;
import com.talvelor.services.MAccessibilityService;

/**
 * App settings kept in the default SharedPreferences, and a few system setting checks.
 */
public class Constants {

    /**
     * Every getter and setter goes through this, so all keys share the default store that
     * MySettings and Prefs also use.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getControlEnabled(Context context) {
        return prefs(context).getBoolean("CONTROL_GESTURE", true);
    }

    public static boolean isWallpaperUpdated(Context context) {
        return prefs(context).getBoolean("WALLPAPER_UPDATED", false);
    }

    public static void setWallpaperUpdated(Context context, boolean updated) {
        prefs(context).edit().putBoolean("WALLPAPER_UPDATED", updated).apply();
    }

    public static int getDateTimeColor(Context context) {
        // The default 0xFFFFFFFF is opaque white as an Android ARGB colour int.
        return prefs(context).getInt("DATE_TIME_COLOR", 0xFFFFFFFF);
    }

    public static boolean isUseMaterialColor(Context context) {
        return prefs(context).getBoolean("USE_MATERIAL_COLOR", false);
    }

    public static int getWallpaperColor(Context context) {
        // The default is the tile_on colour resolved through the given context, the same colour
        // Utils starts its tile colours with.
        return prefs(context).getInt("WALLPAPER_COLOR", ContextCompat.getColor(context, R.color.tile_on));
    }

    public static String getUserHint(Context context) {
        return prefs(context).getString("USER_HINT", "No hint set");
    }

    public static String getUserName(Context context) {
        return prefs(context).getString("USER_NAME", "");
    }

    public static String getUserImage(Context context) {
        // The default is null rather than an empty string, so callers must handle null to mean
        // that no image has been stored.
        return prefs(context).getString("USER_IMAGE", null);
    }

    public static String getPhonePkg(Context context) {
        return prefs(context).getString("PHONE_PKG", "com.android.dialer");
    }

    public static String getCameraPkg(Context context) {
        return prefs(context).getString("CAMERA_PKG", "com.android.camera2");
    }

    public static String getTileIPackage(Context context) {
        return prefs(context).getString("TILE_I_PACKAGE", "");
    }

    public static String getTileJPackage(Context context) {
        return prefs(context).getString("TILE_J_PACKAGE", "");
    }

    public static String getTileKPackage(Context context) {
        return prefs(context).getString("TILE_K_PACKAGE", "");
    }

    public static String getTileLPackage(Context context) {
        return prefs(context).getString("TILE_L_PACKAGE", "");
    }

    /**
     * True when this app's accessibility service is among the enabled ones. The setting may hold
     * full or short component names, so each entry is parsed and compared.
     */
    public static boolean checkAccessibilityEnabled(Context context) {
        // The setting is a colon-separated list of flattened component names, and it is null when
        // no service has ever been enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) return false;
        ComponentName service = new ComponentName(context, MAccessibilityService.class);
        // A short entry with a leading dot in the class part expands to the full class name under
        // the package. A malformed entry unflattens to null, which never equals the component, so
        // that entry is simply skipped.
        for (String name : enabled.split(":")) {
            if (service.equals(ComponentName.unflattenFromString(name))) return true;
        }
        return false;
    }

    public static boolean checkSystemWritePermission(Context context) {
        // True only after the user has granted the modify-system-settings access. Without it, the
        // Settings.System writes in Utils, such as auto-rotate and brightness, are refused.
        return Settings.System.canWrite(context);
    }

    public static boolean isRotationOn(Context context) {
        // A missing value reads as 0, so auto-rotate counts as off unless the setting is exactly
        // 1.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
