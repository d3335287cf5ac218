package com.dm.network.download;

/**
 * One file download: the source url and the target path.
 */
public class DownloadTask {
    public final String url;
    public final String path;

    public DownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
    }
}
