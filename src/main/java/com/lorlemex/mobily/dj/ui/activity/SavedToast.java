/*
 * Runnable for the UI thread that shows a short "Saved In Gallery" toast, reaching the activity
 * through the callback and its task.
 */
package com.lorlemex.mobily.dj.ui.activity;

import android.widget.Toast;

class SavedToast implements Runnable {
    final SaveImageCallback callback;

    SavedToast(SaveImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.task.activity.getApplicationContext(), "Saved In Gallery", Toast.LENGTH_SHORT).show();
    }
}
