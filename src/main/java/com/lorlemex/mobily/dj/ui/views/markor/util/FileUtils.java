package com.lorlemex.mobily.dj.ui.views.markor.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorlemex.mobily.dj.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures into the app's folder on external storage.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Writes the bitmap as a JPEG and broadcasts its path locally (action "ACTION_DRAW_FILE_PATH",
     * extra "PIC_URI"). Nothing is broadcast when the write fails.
     */
    public static void saveImageToExternalStorage(Bitmap bitmap, String extension) {
        File dir = new File(Environment.getExternalStorageDirectory(), AppSettings.get().getNotebookDirectoryAsStr());
        dir.mkdirs();
        File file = new File(dir, "draw_" + System.currentTimeMillis() + "." + extension);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "Could not save the picture to " + file, e);
            return;
        }
        Intent intent = new Intent("ACTION_DRAW_FILE_PATH");
        intent.putExtra("PIC_URI", file.getAbsolutePath());
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }
}
