/*
 * Scans one file once the scanner connects and disconnects when that scan completes.
 * setMediaScannerConnection must receive the connection before it connects, because both callbacks
 * use it.
 */
package com.dm.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Scans one file into the media store once its connection is up, then disconnects.
 */
public class CusMediaSannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

    private final File file;
    private MediaScannerConnection conn;

    public CusMediaSannerClient(File file) {
        this.file = file;
    }

    public void setMediaScannerConnection(MediaScannerConnection conn) {
        this.conn = conn;
    }

    @Override
    public void onMediaScannerConnected() {
        conn.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        conn.disconnect();
    }
}
