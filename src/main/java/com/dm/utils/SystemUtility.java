package com.dm.utils;

import android.os.Environment;

/**
 * System paths.
 */
public class SystemUtility {

    /** Absolute path of the external storage root. */
    public static String getSdcardPath() {
        // The path is returned whether or not the storage is mounted.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
