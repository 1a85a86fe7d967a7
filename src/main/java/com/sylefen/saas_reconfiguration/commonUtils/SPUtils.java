/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each call looks the
 * file up again through SaasApplication._app, so that field must be set before any use.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylefen.saas_reconfiguration.modules.base.SaasApplication;

/**
 * The app's key-value settings (session, config and feature switches), kept in one
 * SharedPreferences file of the running application.
 */
public class SPUtils {

    /**
     * Changing this name starts a new, empty settings file.
     */
    private static final String NAME = "scho_sp";

    private static SharedPreferences sp() {
        return SaasApplication._app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as "".
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // As with every getter here, a key stored with a different type throws ClassCastException
        // from SharedPreferences.
        return sp().getBoolean(key, defValue);
    }

    public static int getInt(String key) {
        // A missing key reads as 0.
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void setValue(String key, String value) {
        // apply updates the in-memory copy at once and writes the file in the background, so an
        // immediate get sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static void setValue(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void setValue(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void setValue(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }
}
