/*
 * Feeds each interval read from a TimeCounter into an Averager, so average() is the mean of every
 * interval recorded by end() or endAndRestart() since the last clear().
 */
package com.dm.utils.assist;

public class TimeAverager {

    private TimeCounter tc = new TimeCounter();
    private Averager av = new Averager();

    public long start() {
        return tc.start();
    }

    public long end() {
        long time = tc.duration();
        av.add(time);
        return time;
    }

    public long endAndRestart() {
        long time = tc.durationRestart();
        av.add(time);
        return time;
    }

    public Number average() {
        return av.getAverage();
    }

    public void print() {
        av.print();
    }

    public void clear() {
        av.clear();
    }
}
