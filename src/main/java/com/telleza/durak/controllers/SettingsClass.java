package com.telleza.durak.controllers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's settings in the private preferences file named after the package, the same file
 * that SoundClass reads "isSound" from. initialize must run before any getter or setter.
 */
public class SettingsClass {

    private static SharedPreferences preferences;

    public static void initialize(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), 0);
    }

    public static int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public static void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public static void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Sound is on until it is turned off, as in SoundClass.
     */
    public static boolean isSound() {
        return preferences.getBoolean("isSound", true);
    }
}
