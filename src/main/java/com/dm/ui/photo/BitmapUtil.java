package com.dm.ui.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding for picked and cropped images.
 */
public class BitmapUtil {

    /** Decodes the image behind a file or content Uri; null when it can't be read. */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                // decodeStream gives null when the data is not an image.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closed in finally, so the stream is closed even when decoding throws.
                in.close();
            }
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, an IOException, so it also gives null.
            return null;
        }
    }
}
