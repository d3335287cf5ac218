/*
 * Process-wide session whose native instance id is handed to each RenvivoPlayer and
 * RenvivoCameraSnappic. shareInstance loads the native libraries and builds the single session on
 * first use. Login, Refresh, rights queries and node and camera listing are native calls against
 * that instance, with lists returned as arrays. Session events go to Handlers through the
 * inherited EventManager.
 */
package com.renvivo.sdk;

public class RenvivoSession extends EventManager{
	/**
	 * Rights are bit flags to test against GetRightMask. For example, a mask of 6 is 2|4, so PTZ
	 * and TALK are set and RECORD (8) is not.
	 */
	public static final int SESSION_RIGHT_EXPIRE = 1;
	public static final int SESSION_RIGHT_PTZ = 2;
	public static final int SESSION_RIGHT_TALK = 4;
	public static final int SESSION_RIGHT_RECORD = 8;
	public static final int SESSION_RIGHT_SCREEN = 0x20;
	public static final int SESSION_RIGHT_NODE = 0x40;
	public static final int SESSION_RIGHT_USER = 0x80;
	public static final int SESSION_RIGHT_ALARM = 0x100;
	/**
	 * Session progress codes sit in 0x301–0x308 and failures in 0x401–0x4FF, separate from the
	 * player's 0x1xx and 0x2xx codes.
	 */
	public static final int SessionNetworkFailed = 0x401;
	public static final int SessionLoginFailed = 0x402;
	public static final int SessionFailed = 0x403;
	public static final int SessionExpire = 0x404;
	public static final int SessionConneting = 0x301;
	public static final int SessionReConnecting = 0x302;
	public static final int SessionEncounteredError = 0x303;
	public static final int SessionLogining = 0x304;
	public static final int SessionRefreshed = 0x305;
	public static final int SessionRequestList = 0x306;
	public static final int SessionPlayTimeExpire = 0x307;
	public static final int SessionPlayerError = 0x308;
	
	public static final int SessionOtherFailed = 0x4FF;

	public static final int RESULT_OK = 0;
	public static final int RESULT_SESSION_EXIST = 1;
	public static final int RESULT_CREATE_SESSION_FAILED = 2;
	public static final int RESULT_USER_EXIST = 3;
	public static final int RESULT_SESSIONID_USED = 4;
	public static final int RESULT_NO_SESSION_EXIST =5;
	public static final int RESULT_ALREADY_EXIST = 6;
	public static final int RESULT_PASSWORD_ERR = 7;
	public static final int RESULT_REGIST_EXIST = 8;
	public static final int RESULT_MEMORY_ERROR = 9;
	public static final int RESULT_SSERVER_FAILED = 10;
	public static final int RESULT_RELOCATE_BIZ = 11;
	public static final int RESULT_CR_CAMERA_FAILED = 12;
	public static final int RESULT_CAMERA_MAX = 13;
	public static final int RESULT_SESSION_MAX = 14;
	public static final int RESULT_SESSIONID_INVALID = 15;
	public static final int RESULT_UPDATE_CAMERA = 16;
	public static final int RESULT_UPLOAD_FAILED = 17;
	public static final int RESULT_USER_EXPIRE= 18;
	public static final int RESULT_NOT_UPLOADERUSER = 19;
	public static final int RESULT_CAMERA_NO_EXIST = 20;
	public static final int RESULT_VERSION_ERROR = 21;
	public static final int RESULT_USERTYPE_ERROR = 22;
	public static final int RESULT_USER_COUNT_MAX = 23;
	public static final int RESULT_DB_ERROR = 24;
	
	private boolean mIsInitialized = false;
	private int mInstance = 0;
	private static RenvivoSession sInstance;
	
	private RenvivoSession(){
		// Init is the first native call. A nonzero mInstance, which only native code sets, is also
		// required.
		mIsInitialized = Init() && mInstance != 0;
	}
	
	public int GetSessionId(){
		// Returns 0 when native Init did not set an instance id.
		return mInstance;
	}
	
	public static RenvivoSession shareInstance(){
		// On a failed load the error is swallowed, null is returned and sInstance stays null, so
		// the next call tries the loads again. The libraries load in this fixed order before any
		// native method of the session runs.
		if(sInstance==null){
			try{
				System.loadLibrary("AudioCoder");
				System.loadLibrary("VideoCoder");
				System.loadLibrary("AudioEngine");
				System.loadLibrary("RenvivoNetwork");
				System.loadLibrary("RenvivoCore");
			}catch(UnsatisfiedLinkError e){
				return null;
			}catch(SecurityException e){
				return null;
			}
			
			sInstance = new RenvivoSession();
		}
		
		return sInstance;
	}
	
	@Override
	public void finalize() throws Throwable {
		if(mIsInitialized){
			Destory();
			mIsInitialized = false;
		}

		super.finalize();
	}
	
	public native boolean Init();
	public native void Destory();
	
	/**
	 * The port is a Java short, so a port above 32767 must be cast; for example, (short)40000 is
	 * -25536.
	 */
	public native boolean Login(String strServer, short nPort, String strUser, String strPassword);
	public native void Logout();
	public native void Refresh();
	public native int GetRightMask();
	public native int GetMaxStream();
	public native int GetNodeCount(String strParent);
	public native RenvivoNode[] GetNode(String strParent);
	public native int GetCameraCount(String strNode);
	public native RenvivoCamera[] GetCamera(String strNode);
}
