/*
 * Java handle to one native player created for a session id, with playback, talk, surface, PTZ,
 * audio, alarm and snapshot calls all implemented natively. As an EventManager it passes whatever
 * reaches callback on to registered Handlers. PlayerWidget reads the event from those bundles and
 * compares it with the Stream constants.
 */
package com.renvivo.sdk;

import android.content.Context;
import android.view.Surface;

public class RenvivoPlayer extends EventManager {
	public static final int StreamConneting = 0x101;
	public static final int StreamOpening = 0x102;
	public static final int StreamOpened = 0x103;
	public static final int StreamPlaying = 0x104;
	public static final int StreamPaused = 0x105;
	public static final int StreamStopped = 0x106;
	public static final int StreamReConnecting = 0x107;
	public static final int StreamEndReached = 0x108;
	public static final int StreamEncounteredError = 0x10A;
	public static final int StreamLogining = 0x10B;
	public static final int StreamTalkState = 0x10C;
	
	public static final int StreamNetworkFailed = 0x201;
	public static final int StreamLoginFailed = 0x202;
	public static final int StreamChannelFailed = 0x203;
	public static final int StreamRightFailed = 0x204;
	public static final int StreamDeviceFailed = 0x205;
	public static final int StreamOtherFailed = 0x2FF;
	private boolean mIsInitialized = false;
	private int mInstance = 0;
	
	public RenvivoPlayer(int sessionId, Context context) {
		// mInstance is never assigned in Java, so a nonzero value here means native Create filled
		// it in.
		mIsInitialized = Create(sessionId, context) && mInstance != 0;
	}
	
	public enum PtzCode{
		pcStop,
		ptzLeft,ptzLeftStop,
		ptzRight,ptzRightStop,
		ptzUp,ptzUpStop,
		ptzDown,ptzDownStop,
		ptzCenter,
		ptzLeftUp,ptzLeftUpStop,
		ptzLeftDown,ptzLeftDownStop,
		ptzRightUp,ptzRightUpStop,
		ptzRightDown,ptzRightDownStop,
		ptzZoomIn,ptzZoomInStop,
		ptzZoomOut,ptzZoomOutStop,
		ptzFocusNear,ptzFocusNearStop,
		ptzFocusFar,ptzFocusFarStop,
		ptzLightAdd,ptzLightAddStop,
		ptzLightDec,ptzLightDecStop,
		ptzVScan,ptzVScanStop,
		ptzHScan,ptzHScanStop,
		ptzPresetSave,
		ptzPresetCall,
		ptzRemovePreset,
		ptzClearPreset,
		ptzAutoScan,ptzAutoScanStop,
		ptzIOOn,ptzIOOff,
		ptzLightOn,ptzLightOff,
		ptzFanOn,ptzFanOff,
		ptzWiperOn,ptzWiperOff,
		ptzHeaterOn,
		pcPtzEnd
	};
	@Override
	public void finalize() throws Throwable {
		// Destory runs only while mIsInitialized is true, and the flag is then cleared. An
		// explicit call, such as PlayerWidget's on detach, followed by the collector's own call
		// therefore frees the native player once.
		if(mIsInitialized){
			Destory();
			mIsInitialized = false;
		}

		super.finalize();
	}
	public native boolean Create(int sessionId, Object context);
	public native void Destory();
	public native void Start(String videoName, String deviceId);
	public native void Stop();
	public native boolean isPlay();
	public native void StartTalk();
	public native void StopTalk();
	public native boolean isTalk();
	/**
	 * Driven by PlayerWidget's surface callback: attached on each surfaceChanged and detached on
	 * surfaceDestroyed.
	 */
	public native void attachSurface(Surface surface);
	public native void detachSurface();
	public native void SetRenderMode(int render);
	public native void SetBitRateMode(int mode);
	public native void Ptz(int code, int param);
	/**
	 * PlayerWidget passes Snappic a folder path ending in a separator, and passes SnappicEx a full
	 * .jpg path.
	 */
	public native boolean Snappic(String fileName);
	public native void SetAudioEnable(boolean bEnable);
	public native boolean hasAudio();
	public native boolean isAudioEnable();
	public native void EnableAlarm(boolean bEnable);
	public native void SetAlarmTime(int second);
	public native int GetAlarmTime();
	public native boolean isEnableAlarm();
	public native void ClearAlarm();
	public native boolean SnappicEx(String fileName);
}
