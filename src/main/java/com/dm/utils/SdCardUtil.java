package com.dm.utils;

/**
 * SD card paths.
 */
public class SdCardUtil {

    /** Path of the primary external storage. */
    public static String getNormalSDCardPath() {
        // Delegates, so both always give the same path.
        return SystemUtility.getSdcardPath();
    }
}
