package com.dm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap files in the app's image folder.
 */
public class ImageUtil {

    /** Decodes the file; null when it is missing or not an image. */
    public static Bitmap readBitMap(String path) {
        // decodeFile also returns null when the file is not an image.
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    /** Writes the bitmap as name + ".png" into {@link FileUtil#getImageDir()}. */
    public static void saveBitmapToImgDir(Bitmap bitmap, String name) {
        try {
            // A file with the same name is overwritten.
            FileOutputStream out = new FileOutputStream(FileUtil.getImageDir() + "/" + name + ".png");
            try {
                // PNG is lossless, so the quality 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Failures are only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }
}
