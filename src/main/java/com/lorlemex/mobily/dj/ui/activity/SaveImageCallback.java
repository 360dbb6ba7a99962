/*
 * Receives the view model's notice that the image was stored, then posts the success toast to the
 * UI thread and closes the drawing screen.
 */
package com.lorlemex.mobily.dj.ui.activity;

import com.lorlemex.mobily.dj.ui.adapter.AddedCallback;

class SaveImageCallback implements AddedCallback {
    final SaveDrawTask task;

    SaveImageCallback(SaveDrawTask task) {
        this.task = task;
    }

    @Override
    public void onEntityAdded(long addedId) {
        task.activity.runOnUiThread(new SavedToast(this));
        task.activity.finish();
    }
}
