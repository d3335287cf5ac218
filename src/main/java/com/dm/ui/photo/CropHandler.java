package com.dm.ui.photo;

import android.content.Intent;
import android.net.Uri;

/**
 * 裁切回调接口
 */
public interface CropHandler {

    /**
     * 获取裁切参数
     */
    public CropParams getCropParams();

    /**
     * 处理裁切相关的返回结果
     * @param intent
     * @param requestCode
     */
    public void handleIntent(Intent intent, int requestCode);

    /**
     * 裁切完成
     * @param uri
     */
    public void onPhotoCropped(Uri uri);

    /**
     * 压缩完成
     * @param uri
     */
    public void onCompressed(Uri uri);

    /**
     *  取消事件
     */
    public void onCancel();

    /**
     * 错误事件
     * @param message
     */
    public void onFailed(String message);

}
