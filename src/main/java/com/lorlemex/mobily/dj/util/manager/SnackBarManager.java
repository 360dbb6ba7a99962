/*
 * Shows a snackbar anchored on the view with one action button. durationMs is passed straight to
 * Snackbar, which takes either its LENGTH_ constants or a count of milliseconds.
 */
package com.lorlemex.mobily.dj.util.manager;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackBarManager {

    public static void showWithAction(Activity activity, View view, String text, int durationMs,
                                      String actionText, View.OnClickListener listener) {
        Snackbar.make(view, text, durationMs)
                .setAction(actionText, listener)
                .show();
    }
}
