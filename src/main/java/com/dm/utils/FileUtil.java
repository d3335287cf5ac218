package com.dm.utils;

import java.io.File;

/**
 * The app's folders on external storage, created when asked for.
 */
public class FileUtil {

    /** The app folder: sdcard/huaban. */
    public static File getDir() {
        // mkdirs on every call, so the folder exists again after being deleted.
        File d = new File(SystemUtility.getSdcardPath(), "huaban");
        d.mkdirs();
        return d;
    }

    /** Path of the image folder: sdcard/huaban/image. */
    public static String getImageDir() {
        // Built on getDir, so the parent folder is created as well.
        File d = new File(getDir(), "image");
        d.mkdirs();
        return d.getAbsolutePath();
    }
}
