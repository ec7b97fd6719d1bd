/*
 * Stores the auto-login choice in a private preferences file, which outlives restarts; init must
 * run first, because every accessor uses the static preferences it sets.
 */
package com.daldalia.ipmnqdtnet.util;

import android.content.Context;
import android.content.SharedPreferences;

// The user's settings, kept in SharedPreferences so that they outlive the screen
public class SettingsHelper {
    private static final String PREFS_NAME = "settings";
    private static final String KEY_AUTO_LOGIN = "autologin";
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAutoLogin() {
        // False until a value has been saved.
        return preferences.getBoolean(KEY_AUTO_LOGIN, false);
    }

    public static void setAutoLogin(boolean autoLogin) {
        preferences.edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }
}
