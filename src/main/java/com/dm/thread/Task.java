package com.dm.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Work run by {@link ThreadWorker}: doInBackground on a worker thread, results handed to
 * doInUI on the UI thread through transfer.
 */
public abstract class Task {

    public Task(Context context) {
    }

    /** Called on the UI thread for each transfer(obj, what). */
    public abstract void doInUI(Object transfer, Integer what);

    /** Runs on the worker thread. */
    public void doInBackground() {
    }

    /** Delivers doInUI(obj, what) on the UI thread. */
    public void transfer(Object obj, int what) {
        new Handler(Looper.getMainLooper()).post(() -> doInUI(obj, what));
    }
}
