package com.sellalio.util;

import android.os.Environment;

public class SDUtil {
    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWriteable() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
