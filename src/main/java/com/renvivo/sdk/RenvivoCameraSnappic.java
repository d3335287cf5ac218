/*
 * Owns one native snapshot object tied to a session id. It counts as initialized only when Create
 * succeeds and native code has set mInstance, which Java never assigns. finalize destroys it at
 * most once.
 */
package com.renvivo.sdk;

public class RenvivoCameraSnappic {
	private boolean mIsInitialized = false;
	private int mInstance = 0;

	public RenvivoCameraSnappic(int sessionId) {
		mIsInitialized = Create(sessionId) && mInstance != 0;
	}
	@Override
	public void finalize() throws Throwable {
		if(mIsInitialized){
			Destory();
			mIsInitialized = false;
		}

		super.finalize();
	}
	public native boolean Create(int sessionId);
	public native void Destory();
	public native boolean SnappicAsync(String deveiceId, String fileName);
	public native boolean WaitComplete(int timeout);
	public native void Cancel();
}
