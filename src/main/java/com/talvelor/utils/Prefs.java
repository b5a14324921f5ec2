package com.talvelor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Weather settings and the cached weather, kept in the default SharedPreferences.
 */
public class Prefs {

    /**
     * These keys live in the default preferences file shared with Constants and MySettings.
     */
    public static final String WEATHER_DATE = "WEATHER_DATE";
    public static final String WEATHER_UNIT = "WEATHER_UNIT";
    public static final String WEATHER_DATA = "WEATHER_DATA";
    public static final String WEATHER_URL = "WEATHER_URL";
    public static final String WEATHER_API_KEY = "WEATHER_API_KEY";

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Time of the last weather sync in milliseconds, 0 when never synced.
    public static long getWeatherDate(Context context) {
        return getPrefs(context).getLong(WEATHER_DATE, 0);
    }

    public static void setWeatherDate(Context context, long time) {
        // Written with apply(), so a read in this process sees the time at once.
        getPrefs(context).edit().putLong(WEATHER_DATE, time).apply();
    }

    // "C" shows Celsius, any other value Fahrenheit.
    public static String getWeatherUnit(Context context) {
        return getPrefs(context).getString(WEATHER_UNIT, "C");
    }

    // The last One Call response as JSON, null when none was stored.
    public static String getWeatherData(Context context) {
        return getPrefs(context).getString(WEATHER_DATA, null);
    }

    public static void setWeatherData(Context context, String data) {
        // Stored as the raw response body; retrieveWeatherInfo parses it again on every read.
        getPrefs(context).edit().putString(WEATHER_DATA, data).apply();
    }

    // Base address of the weather service.
    public static String getWeatherUrl(Context context) {
        // syncData appends "/data/3.0/onecall" to this value, so it must not end with a slash.
        return getPrefs(context).getString(WEATHER_URL, "https://api.openweathermap.org");
    }

    public static String getWeatherApiKey(Context context) {
        // syncData URL-encodes this key before sending it as appid.
        return getPrefs(context).getString(WEATHER_API_KEY, "");
    }
}
