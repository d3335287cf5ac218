package com.dm.network.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a url to a file on a worker thread, reporting to the callback registered under
 * the same key on the UI thread.
 */
public class DownLoadManager {
    private final Map<String, DownLoadCallBack> callBacks = new HashMap<>();

    /** Download events, called on the UI thread. */
    public interface DownLoadCallBack {
        /** The download failed. */
        void onStop(DownloadTask task);

        /** Fraction (0..1) written so far, when the size is known. */
        void onPersent(DownloadTask task, float percent);

        /** The file is complete. */
        void onEnd(DownloadTask task);
    }

    public void regeisterCallBack(String key, DownLoadCallBack callBack) {
        callBacks.put(key, callBack);
    }

    /** Writes url to targetPath, making its folder if missing; name is not used. */
    public void download(String key, String url, String name, String targetPath) {
        DownLoadCallBack cb = callBacks.get(key);
        DownloadTask task = new DownloadTask(url, targetPath);
        Handler h = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                long total = c.getContentLengthLong(), done = 0;
                int last = -1;
                new File(targetPath).getParentFile().mkdirs();
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(targetPath)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        int p = total > 0 ? (int) (done * 100 / total) : -1;
                        if (p != last) {
                            last = p;
                            h.post(() -> cb.onPersent(task, p / 100f));
                        }
                    }
                } finally {
                    c.disconnect();
                }
                h.post(() -> cb.onEnd(task));
            } catch (Exception e) {
                e.printStackTrace();
                h.post(() -> cb.onStop(task));
            }
        }).start();
    }
}
