/*
 * Keeps a lock-guarded list of Handlers and sends each callback event to every one of them as a
 * Bundle holding event, wparam and lparam ints.
 */
package com.renvivo.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventManager {
	
	private Object lock = new Object();
	private ArrayList<Handler> mEventHandler = new ArrayList<Handler>();
	
	public void addHandler(Handler handler){
		synchronized (lock) {
			// A Handler added twice keeps one entry, so it gets each event once.
			if(!mEventHandler.contains(handler))
				mEventHandler.add(handler);
		}
	}
	
	public void removeHandler(Handler handler){
		synchronized (lock) {
			mEventHandler.remove(handler);
		}
	}
	
	public void callback(int event, int wparam, int lparam){
		synchronized (lock) {
			Bundle b = new Bundle();
			b.putInt("event", event);
			b.putInt("wparam", wparam);
			b.putInt("lparam", lparam);
			
			for(int i = 0; i < mEventHandler.size(); ++i){
				Message msg = Message.obtain();
				msg.setData(b);
				mEventHandler.get(i).sendMessage(msg);
			}
		}
	}
}
