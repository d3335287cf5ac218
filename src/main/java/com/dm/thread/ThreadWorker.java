package com.dm.thread;

/**
 * Starts {@link Task}s on worker threads.
 */
public class ThreadWorker {

    /** Runs task.doInBackground() on a new worker thread; the flag does not change that. */
    public static void execuse(boolean flag, Task task) {
        new Thread(task::doInBackground).start();
    }
}
