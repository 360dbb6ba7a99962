package com.lorlemex.mobily.dj.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks the storage permission and asks for it with request code 4000 when it is missing; the
 * activity's onRequestPermissionsResult takes the answer.
 */
public class PermissionChecker {

    public static final int REQUEST_EXT_STORAGE = 4000;

    private final Activity mActivity;

    public PermissionChecker(Activity activity) {
        mActivity = activity;
    }

    public boolean doIfExtStoragePermissionGranted() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXT_STORAGE);
        return false;
    }
}
