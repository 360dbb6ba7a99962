/*
 * Opens the app-private preferences file named by PREFS_NAME and holds it for the object's
 * lifetime. No values are read or written here.
 */
package com.lorlemex.mobily.dj.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, handed to the repository.
 */
public class SharedHelper {

    private static final String PREFS_NAME = "diary_prefs";

    private final SharedPreferences mPreferences;

    public SharedHelper(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
