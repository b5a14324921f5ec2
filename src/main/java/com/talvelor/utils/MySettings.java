/*
 * Reads lock screen and feedback settings from the default SharedPreferences. Each static getter
 * fetches the store on every call and returns its default when the key was never written.
 */
package com.talvelor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Lock screen and feedback settings.
 */
public class MySettings {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getPasscodeEnable(Context context) {
        return prefs(context).getBoolean("PASSCODE_ENABLE", false);
    }

    public static boolean getPatternEnable(Context context) {
        return prefs(context).getBoolean("PATTERN_ENABLE", false);
    }

    public static String getPassword(Context context) {
        // Returns an empty string when no password has been stored.
        return prefs(context).getString("PASSWORD", "");
    }

    public static String getPattern(Context context) {
        return prefs(context).getString("PATTERN", "");
    }

    public static boolean getShowNotifications(Context context) {
        return prefs(context).getBoolean("SHOW_NOTIFICATIONS", true);
    }

    public static boolean getVibrate(Context context) {
        // Utils.vibrate checks this before every vibration, so a buzz happens on each tile press
        // unless this is turned off.
        return prefs(context).getBoolean("VIBRATE", true);
    }
}
