/*
 * Runnable posted to the UI thread when the save broadcast brings no data; it shows the app's
 * R.string.wrong message as a short toast.
 */
package com.lorlemex.mobily.dj.ui.activity;

import android.widget.Toast;

import com.lorlemex.mobily.dj.R;

class WrongToast implements Runnable {
    final SaveDrawTask task;

    WrongToast(SaveDrawTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(task.activity.getApplicationContext(), task.activity.getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
    }
}
