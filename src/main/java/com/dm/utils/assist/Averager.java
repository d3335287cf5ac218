/*
 * Keeps a growing list of numbers and reports their mean as a float, or the integer 0 while the
 * list is empty. print logs the count with the list contents and returns that same text.
 */
package com.dm.utils.assist;

import com.dm.logger.Logger;

import java.util.ArrayList;

public class Averager {

    private static final String TAG = "Averager";
    private ArrayList<Number> numList = new ArrayList<Number>();

    public synchronized void add(Number num) {
        numList.add(num);
    }

    public void clear(){
        numList.clear();
    }

    public Number size(){
        return numList.size();
    }

    public Number getAverage() {
        if (numList.size() != 0) {
            Float sum = 0.0f;
            int len = numList.size();
            for (int i = 0; i < len; i++) {
                sum += numList.get(i).floatValue();
            }
            // The loop adds every value as a float before dividing by the count, so adding 2, 3
            // and 7 gives a sum of 12.0 and a result of 4.0.
            return sum / numList.size();
        }
        return 0;
    }

    public  String print() {
        String ret = "PrintList(" + size() + "): " + numList;
        Logger.i(TAG, ret);
        return ret;
    }
}
