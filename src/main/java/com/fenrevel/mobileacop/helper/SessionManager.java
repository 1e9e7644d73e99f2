/*
 * Wraps a private SharedPreferences file named session that holds one boolean login flag, and
 * setLogin writes that flag.
 */
package com.fenrevel.mobileacop.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in flag in SharedPreferences, so it outlives the process.
 */
public class SessionManager {
    private static final String PREF_NAME = "session";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        // apply updates the in-memory copy at once and writes to disk in the background, so the
        // call does not block and a later read in the same process already sees the value.
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }
}
