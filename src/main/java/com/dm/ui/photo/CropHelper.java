package com.dm.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dm.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds the camera, gallery and crop intents for a {@link CropParams} and turns their results into
 * {@link CropHandler} calls. The image ends up in the params' Uri, a file in the crop cache folder.
 */
public class CropHelper {

    /** Request code of the crop step that handleResult starts itself. */
    public static final int REQUEST_CROP = 126;
    /** Request code the callers use for {@link #buildGalleryIntent}. */
    public static final int REQUEST_GALLERY = 127;
    /** Request code the callers use for {@link #buildCameraIntent}. */
    public static final int REQUEST_CAMERA = 128;

    /**
     * Called on every use, so the folder exists again after it was deleted.
     */
    private static File cacheDir() {
        File d = new File(FileUtil.getDir(), "crop");
        d.mkdirs();
        return d;
    }

    /** A new file Uri in the crop cache folder. */
    public static Uri generateUri() {
        // Named by the current time in milliseconds, so each call made in a later millisecond gets
        // a new file.
        return Uri.fromFile(new File(cacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    /** Takes a photo into params.uri. */
    public static Intent buildCameraIntent(CropParams params) {
        // The camera writes straight into params.uri; handleResult checks that file.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /** Picks an image of params.type, asking the picker to crop it into params.uri. */
    public static Intent buildGalleryIntent(CropParams params) {
        return putCropExtras(new Intent(Intent.ACTION_GET_CONTENT).setType(params.type), params);
    }

    private static Intent buildCropIntent(Uri source, CropParams params) {
        Intent i = new Intent("com.android.camera.action.CROP").setDataAndType(source, params.type);
        return putCropExtras(i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), params);
    }

    private static Intent putCropExtras(Intent i, CropParams p) {
        return i.putExtra("crop", p.crop).putExtra("scale", p.scale).putExtra("scaleUpIfNeeded", p.scaleUpIfNeeded)
                .putExtra("aspectX", p.aspectX).putExtra("aspectY", p.aspectY)
                .putExtra("outputX", p.outputX).putExtra("outputY", p.outputY)
                .putExtra("return-data", p.returnData).putExtra("outputFormat", p.outputFormat)
                .putExtra("noFaceDetection", p.noFaceDetection).putExtra(MediaStore.EXTRA_OUTPUT, p.uri);
    }

    /**
     * Handles the results of the camera, gallery and crop requests (other request codes are
     * ignored). A cancel gives onCancel. A camera photo (when params.enable) or a picked image the
     * picker did not crop is sent to the crop step through handleIntent; a finished image gives
     * onPhotoCropped(params.uri), then onCompressed with a scaled copy when params.compress.
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        // Other request codes return here, so a caller can hand every activity result to this
        // method.
        if (requestCode != REQUEST_CROP && requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA)
            return;
        // A cancel is checked before RESULT_OK; any other code becomes onFailed.
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onFailed("result code " + resultCode);
            return;
        }
        CropParams p = handler.getCropParams();
        // A non-empty file at params.uri means the picker or crop step already wrote the image
        // there.
        boolean saved = new File(p.uri.getPath()).length() > 0;
        // Camera photo with enable: crop it. Gallery result with nothing saved: crop the picked
        // Uri. A crop result always gets null, so it never starts another crop.
        Uri source = requestCode == REQUEST_CAMERA && p.enable ? p.uri
                : requestCode == REQUEST_GALLERY && !saved && data != null ? data.getData() : null;
        if (source != null) {
            handler.handleIntent(buildCropIntent(source, p), REQUEST_CROP);
        } else if (!saved) {
            handler.onFailed("no image at " + p.uri);
        } else {
            // onPhotoCropped comes before compress, so a failed compression still leaves the full
            // image reported.
            handler.onPhotoCropped(p.uri);
            if (p.compress)
                compress(handler, p);
        }
    }

    private static void compress(CropHandler handler, CropParams p) {
        Bitmap b = BitmapUtil.decodeUriAsBitmap(p.context, p.uri);
        if (b == null) {
            handler.onFailed("cannot decode " + p.uri);
            return;
        }
        // The scale fits the image inside compressWidth by compressHeight and is capped at 1, so
        // small images are never enlarged. Example: 4000x3000 into 800x800 gives min(0.2, 0.267) =
        // 0.2, so 800x600.
        float s = Math.min(1f, Math.min((float) p.compressWidth / b.getWidth(), (float) p.compressHeight / b.getHeight()));
        b = Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * s), Math.round(b.getHeight() * s), true);
        // The copy goes to a new file; params.uri keeps the full image.
        Uri out = generateUri();
        try {
            FileOutputStream os = new FileOutputStream(out.getPath());
            try {
                // compressQuality is the JPEG quality, 0 to 100.
                b.compress(Bitmap.CompressFormat.JPEG, p.compressQuality, os);
            } finally {
                os.close();
            }
            handler.onCompressed(out);
        } catch (IOException e) {
            handler.onFailed(e.getMessage());
        }
    }

    /** Deletes the files in the crop cache folder. */
    public static void clearCacheDir() {
        File[] files = cacheDir().listFiles();
        // listFiles gives null when the folder cannot be listed.
        if (files != null)
            for (File f : files)
                f.delete();
    }
}
