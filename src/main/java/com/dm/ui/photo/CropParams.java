/*
 * Holds the settings for one crop-and-compress request in public fields that callers read and
 * change directly. The constructor fills in defaults: a 1:1 aspect, 300x300 output, JPEG format,
 * quality 90, a 640x854 compression size, and compression and rotation both off. It then calls
 * refreshUri, so each new instance gets its uri from CropHelper.generateUri. Call refreshUri again
 * whenever a fresh target is needed.
 */
package com.dm.ui.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 裁切参数设置
 */
public class CropParams {

    /** 裁减图片类型 */
    public static final String CROP_TYPE = "image/*";

    /** 裁切数据结果等比例缩放 */
    public static final int DEFAULT_ASPECT = 1;

    /** 裁切数据结果宽度、高度 */
    public static final int DEFAULT_OUTPUT = 300;

    /** 裁切图片保存的格式 */
    public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG.toString();

    /** 默认图片压缩质量 */
    public static final int DEFAULT_COMPRESS_QUALITY = 90;

    /** 默认图片的压缩后宽度 */
    public static final int DEFAULT_COMPRESS_WIDTH = 640;

    /** 默认图片的压缩后高度 */
    public static final int DEFAULT_COMPRESS_HEIGHT = 854;


    /** Class的参数 */
    public Uri uri;
    public String type;
    public String crop;
    public boolean scale;
    public boolean noFaceDetection;
    public boolean returnData;
    public String outputFormat;
    public boolean scaleUpIfNeeded;
    public boolean enable;
    public int compressQuality;
    public int aspectX;
    public int aspectY;
    public int compressWidth;
    public int compressHeight;
    public int outputX;
    public int outputY;
    public boolean rotateToCorrectDirection;
    public boolean compress;

    public Context context;



    public CropParams(Context context) {
        this.context = context;
        type = CROP_TYPE;
        outputFormat = OUTPUT_FORMAT;
        // crop is kept as the string "true", not a boolean.
        crop = "true";
        scale = true;
        returnData = false;
        noFaceDetection = true;
        scaleUpIfNeeded = true;

        enable = true;
        rotateToCorrectDirection = false;

        compress = false;
        compressQuality = DEFAULT_COMPRESS_QUALITY;
        compressWidth = DEFAULT_COMPRESS_WIDTH;
        compressHeight = DEFAULT_COMPRESS_HEIGHT;

        aspectX = DEFAULT_ASPECT;
        aspectY = DEFAULT_ASPECT;

        outputX = DEFAULT_OUTPUT;
        outputY = DEFAULT_OUTPUT;
        // Runs only after every other field has its default.
        refreshUri();
    }

    /** 重新创建Uri */
    public void refreshUri() {
        // Replaces uri in place, so anything still holding the old reference keeps the old value.
        this.uri = CropHelper.generateUri();
    }


}
