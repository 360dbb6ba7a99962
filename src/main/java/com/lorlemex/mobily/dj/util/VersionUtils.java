package com.lorlemex.mobily.dj.util;

import android.os.Build;

public class VersionUtils {

    /**
     * True from Android 6.0 (API 23) on, where permissions are asked at run time.
     */
    public static boolean isAfter23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
