package com.dm.utils.assist;

/**
 * Measures elapsed milliseconds since the last start.
 */
public class TimeCounter {

    private long t;

    public TimeCounter() {
        start();
    }

    /** Starts counting now and returns the start time. */
    public long start() {
        // Wall-clock time, so changing the device clock shifts durations, even below zero.
        t = System.currentTimeMillis();
        return t;
    }

    /** Milliseconds since start. */
    public long duration() {
        return System.currentTimeMillis() - t;
    }

    /** Milliseconds since start, then starts again. */
    public long durationRestart() {
        // One clock read, so the returned span and the new start meet without a gap.
        long now = System.currentTimeMillis();
        long d = now - t;
        t = now;
        return d;
    }
}
