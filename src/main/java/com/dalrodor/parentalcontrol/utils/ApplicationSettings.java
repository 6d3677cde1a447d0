package com.dalrodor.parentalcontrol.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrodor.parentalcontrol.ParentalControlApp;

/**
 * Reads and writes the app's default shared preferences.
 */
public class ApplicationSettings {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ParentalControlApp.getAppInstance());
    }

    public static String getPref(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static int getPref(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static boolean getPref(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putPref(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void putPref(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void putPref(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
