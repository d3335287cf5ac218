/*
 * Displays a live camera stream on a SurfaceView and forwards playback, talk, PTZ, audio, alarm
 * and snapshot controls to the RenvivoPlayer built in the constructor from the shared session id.
 * Attaching to a window does two things: it hooks the surface callback, which hands the Surface to
 * the player, and it registers eventHandler to relay player events to the listener. Detaching
 * undoes both in reverse and frees the native player. Video dimensions arrive through
 * setSurfaceSize and are posted to mHandler. changeSurfaceSize then turns them into layout params
 * according to the render mode that is also given to the player.
 */
package com.renvivo.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renvivo.sdk.RenvivoPlayer;
import com.renvivo.sdk.RenvivoSession;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Video view bound to one native RenvivoPlayer created in each constructor; the player is released
 * on detach, so a detached widget must not be reattached or called again.
 */
public class PlayerWidget extends SurfaceView {
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Set by StartPlayer and cleared by StopPlay, so Stop reaches the player once per start.
	 * StopPlay before any start, or a second time, does nothing.
	 */
	private boolean m_bPlaying = false;
	/**
	 * Render mode, one of the SURFACE_ constants. It picks both the player's render mode and the
	 * layout rule in changeSurfaceSize.
	 */
	private int mCurrentSize = 0;
	
	private OnPlayerWidgetListener listener = null;

	private int NETWORK_UNKOWN = -1;
	public static final int NETWORK_AUTO = 0;
	public static final int NETWORK_2G = 1;
	public static final int NETWORK_3G = 2;
	public static final int NETWORK_WIFI = 3;

	public static final int SURFACE_FILL = 0;
	public static final int SURFACE_BEST_FIT = 1;
	public static final int SURFACE_ORIGINAL = 2;
	public static final int SURFACE_4_3 = 3;
	public static final int SURFACE_FIT_HORIZONTAL = 4;
	public static final int SURFACE_FIT_VERTICAL = 5;
	public static final int SURFACE_16_9 = 6;

	private int currentNetwork = 0;

	private static final int SURFACE_SIZE = 1;

	private RenvivoSession mSession = RenvivoSession.shareInstance();
	public RenvivoPlayer mPlayerCore = null;

	public PlayerWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPlayerCore = new RenvivoPlayer(mSession.GetSessionId(), context);
	}

	public PlayerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPlayerCore = new RenvivoPlayer(mSession.GetSessionId(), context);
	}

	public PlayerWidget(Context context) {
		super(context);
		mPlayerCore = new RenvivoPlayer(mSession.GetSessionId(), context);
	}

	/**
	 * Only a change is acted on, and only a switch to NETWORK_AUTO reaches the player, carrying
	 * the mode detected now. Choosing 2G, 3G or WIFI just records the value. Because
	 * currentNetwork starts at 0, which equals NETWORK_AUTO, a first call with NETWORK_AUTO sends
	 * nothing.
	 */
	public void SetCurrentNetwork(int value) {
		if (currentNetwork != value) {
			currentNetwork = value;
			if (currentNetwork == NETWORK_AUTO) {
				mPlayerCore.SetBitRateMode(GetNetworkMode());
			}
		}
	}

	public int GetCurrentNetwork() {
		return currentNetwork;
	}

	/**
	 * Wi-Fi gives NETWORK_WIFI, and mobile subtypes fall into NETWORK_2G or NETWORK_3G by the
	 * switch below. No active network, or an unlisted subtype, gives NETWORK_UNKOWN (-1), which
	 * SetCurrentNetwork passes to SetBitRateMode as is.
	 */
	int GetNetworkMode() {
		ConnectivityManager connectMgr = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		int ret = NETWORK_UNKOWN;
		if (info == null) {
			return ret;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			ret = NETWORK_WIFI;
		} else {
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				ret = NETWORK_2G;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				ret = NETWORK_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				ret = NETWORK_3G;
				break;
			default:
				break;
			}

		}
		return ret;
	}

	public void setOnPlayerWidgetListener(OnPlayerWidgetListener listener) {
		this.listener = listener;
	}

	public int GetRenderMode() {
		return mCurrentSize;
	}

	/**
	 * Takes effect in the player at once. The view's layout only follows on the next
	 * setSurfaceSize, because changeSurfaceSize reads mCurrentSize only then.
	 */
	public void SetRenderMode(int value) {
		mCurrentSize = value;
		mPlayerCore.SetRenderMode(mCurrentSize);
	}

	/**
	 * Drops the reference without freeing native resources. The native player is destroyed in
	 * onDetachedFromWindow or by RenvivoPlayer's own finalize.
	 */
	@Override
	public void finalize() throws Throwable {
		mPlayerCore = null;
		
		super.finalize();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The handler is removed first so that no player event reaches the listener while playback
		// is torn down.
		mPlayerCore.removeHandler(eventHandler);
		StopTalk();
		StopPlay();
		// The surface is destroyed during the super call, and its callback still needs the player.
		super.onDetachedFromWindow();
		try {
			// Frees the native player. This also clears the player's initialized flag, so a later
			// finalize by the collector does not destroy it again.
			mPlayerCore.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		mPlayerCore = null;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		initVideoView();
		mPlayerCore.addHandler(eventHandler);
	}

	private void initVideoView() {
		mSurfaceHolder = getHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		mSurfaceHolder.addCallback(mSurfaceCallback);
	}

	private void changeSurfaceSize() {
		int dw = ((WindowManager) getContext().getSystemService(
						Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int dh = ((WindowManager) getContext().getSystemService(
						Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		changeSurfaceSize(dw, dh);
	}

	/**
	 * Leaves the layout alone until both video dimensions are known. Example for SURFACE_BEST_FIT
	 * with 640x480 video on a 1080x1920 display: ar is about 1.333 and dar is 0.5625, so dar < ar
	 * and dh becomes (int)(1080 / 1.333) = 810, giving a 1080x810 view. SURFACE_FILL and unknown
	 * modes keep the display size.
	 */
	private void changeSurfaceSize(int dw, int dh) {
		if (mVideoWidth == 0 || mVideoHeight == 0)
			return;
		double ar = (double) mVideoWidth / (double) mVideoHeight;
		double dar = (double) dw / dh;
		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			if (dar < ar) {
				dh = (int) (dw / ar);
			} else {
				dw = (int) (dh * ar);
			}
			break;
		case SURFACE_FIT_HORIZONTAL:
			dh = (int) (dw / ar);
			break;
		case SURFACE_FIT_VERTICAL:
			dw = (int) (dh * ar);
			break;
		case SURFACE_ORIGINAL:
			dh = mVideoHeight;
			dw = mVideoWidth;
			break;
		case SURFACE_4_3:
			ar = 4.0 / 3.0;
			if (dar < ar) {
				dh = (int) (dw / ar);
			} else {
				dw = (int) (dh * ar);
			}
			break;
		case SURFACE_16_9:
			ar = 16.0 / 9.0;
			if (dar < ar) {
				dh = (int) (dw / ar);
			} else {
				dw = (int) (dh * ar);
			}
			break;
		default:
			break;
		}
		// The buffer stays at the video's own size while the layout params below size the view, so
		// the video is scaled to dw by dh.
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = dw;
		lp.height = dh;
		this.setLayoutParams(lp);
		invalidate();
	}

	private int mVideoHeight;
	private int mVideoWidth;

	/**
	 * The sizes are stored here, and the layout change is posted to mHandler. It therefore runs on
	 * the looper thread the widget was constructed on.
	 */
	public void setSurfaceSize(int width, int height) {
		mVideoHeight = height;
		mVideoWidth = width;
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SURFACE_SIZE:
				changeSurfaceSize();
				break;
			}
		}
	};

	/**
	 * The render mode is pushed before Start so the stream opens with it, and the screen is kept
	 * on from here.
	 */
	public void StartPlayer(String strName, String strKey, Object context) {
		mPlayerCore.SetRenderMode(mCurrentSize);
		mPlayerCore.Start(strKey, strName);
		setKeepScreenOn(true);
		m_bPlaying = true;

	}

	public void StopPlay() {
		if (m_bPlaying) {
			m_bPlaying = false;
			mPlayerCore.Stop();
		}
	}

	public void StartTalk() {
		mPlayerCore.StartTalk();
	}

	public void StopTalk() {
		mPlayerCore.StopTalk();
	}

	public void PtzCommand(int code) {
		mPlayerCore.Ptz(code, 0);
	}

	public boolean isAudioEnable() {
		return mPlayerCore.isAudioEnable();
	}

	public boolean isAudio() {
		return mPlayerCore.hasAudio();
	}

	public void EnableAudio(boolean b) {
		mPlayerCore.SetAudioEnable(b);
	}

	public void EnableAlarm(boolean b) {
		mPlayerCore.EnableAlarm(b);
	}

	/**
	 * Saves to Pictures/Renvivo under a yyyyMMddHHmmss name; two shots in the same second share one
	 * name. Returns null if the folder cannot be made or the snapshot fails.
	 */
	public String saveScreenshotEx() {
		File path = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Renvivo");
		if (!path.exists() && !path.mkdirs())
			return null;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String t = df.format(new Date());
		String fileName = path.getAbsolutePath() + File.separator + t + ".jpg";
		// SnappicEx gets the full .jpg path, and a false result makes the return value null.
		if (!mPlayerCore.SnappicEx(fileName)) {
			fileName = null;
		}
		return fileName;
	}

	public boolean saveScreenshot() {
		File path = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Renvivo");
		if (!path.exists() && !path.mkdirs())
			return false;
		// Unlike saveScreenshotEx, only the folder path, ending in a separator, is passed to
		// Snappic.
		String fileName = path.getAbsolutePath() + File.separator;
		return mPlayerCore.Snappic(fileName);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (listener != null) {
				listener.onCommandState(msg.getData().getInt("event"), msg.getData().getInt("param"));
			}
		}
	};
	/**
	 * Registered with the player while the widget is attached. It reads the Bundles built by
	 * EventManager.callback, forwards "event" and "wparam" to onPlayerState, and clears the
	 * background once StreamPlaying arrives.
	 */
	private final Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (listener != null) {
				listener.onPlayerState(msg.getData().getInt("event"), msg.getData().getInt("wparam"));
			}
			switch (msg.getData().getInt("event")) {
			case RenvivoPlayer.StreamPlaying:
				setBackgroundDrawable(null);
				break;
			}
		}
	};

	/**
	 * surfaceChanged runs after creation and on every format or size change, so the player is
	 * given the Surface again each time. surfaceCreated does no work of its own.
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			mPlayerCore.attachSurface(holder.getSurface());
		}

		public void surfaceCreated(SurfaceHolder holder) {
		}

		// Runs inside super.onDetachedFromWindow, before mPlayerCore is set to null.
		public void surfaceDestroyed(SurfaceHolder holder) {
			mPlayerCore.detachSurface();
		}
	};
}
