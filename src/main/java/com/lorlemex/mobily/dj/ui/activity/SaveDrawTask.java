/*
 * Worker thread that saves the current drawing. It registers for the broadcast carrying the saved
 * file's URI, then writes the drawing view's bitmap as a jpg. On receiving the URI it records a
 * gallery Image with a formatted date and timestamp through the activity's view model, or shows an
 * error toast when the broadcast has no data.
 */
package com.lorlemex.mobily.dj.ui.activity;

import com.lorlemex.mobily.dj.app.App;
import com.lorlemex.mobily.dj.data.database.entity.Image;
import com.lorlemex.mobily.dj.ui.views.markor.util.FileUtils;
import com.lorlemex.mobily.dj.ui.views.markor.util.ShareUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

class SaveDrawTask extends Thread {
    /**
     * Lets the callbacks reach the activity's view model, drawing view and UI thread.
     */
    final DrawActivity activity;

    SaveDrawTask(DrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Listen for the saved file path before writing the bitmap
        new ShareUtil(App.getInstance()).
                receiveResultFromLocalBroadcast(
                        (data, receiver) -> {
                            // The stored date uses the same pattern as the screen title, while now
                            // keeps the exact millisecond timestamp beside it.
                            SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
                            long now = System.currentTimeMillis();
                            String date = df.format(now);
                            if (data != null) {
                                activity.mViewModel.addImage(new Image(data.getStringExtra("PIC_URI"),
                                        date, now), new SaveImageCallback(this));
                            } else {
                                // Toasts must be shown on the UI thread, so the failure message is
                                // posted there.
                                activity.runOnUiThread(new WrongToast(this));
                            }
                        }, true, "ACTION_DRAW_FILE_PATH");
        FileUtils.saveImageToExternalStorage(activity.drawingView.getBitmap(), "jpg");
    }
}
