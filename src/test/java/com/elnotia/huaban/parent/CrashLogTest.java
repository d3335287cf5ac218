/*
 * Lets a named thread die with an uncaught exception, then checks that exactly one crash log
 * appears in the app's error-log folder on external storage, naming both the thread and the
 * exception.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class CrashLogTest extends AppTestBase {
    @Test
    public void uncaughtExceptionIsWrittenToTheLogFolder() throws Exception {
        Thread t = new Thread(() -> {
            throw new IllegalStateException("crash for the log");
        }, "crasher");
        t.start();
        // join returns only after the thread and its uncaught-exception handler have finished, so
        // the file is already written.
        t.join();
        File[] logs = new File(Environment.getExternalStorageDirectory(), Config.PATH_ERROR_LOG).listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log, log.contains("thread crasher"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: crash for the log"));
    }
}
