/*
 * Plays one camera's live stream full screen through the Renvivo player, using a session taken
 * from the SDK's shared instance or from MainContext. When a watch-time string is passed in, a
 * timer counts down lefttime and closes the screen once it runs out. The session handler reacts to
 * login events by collecting cameras and restarting playback, and player errors are shown as
 * toasts. Tapping the video toggles a top bar whose back button leaves the screen.
 */
package com.elnotia.huaban.parent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivo.player.OnPlayerWidgetListener;
import com.renvivo.player.PlayerWidget;
import com.renvivo.sdk.RenvivoCamera;
import com.renvivo.sdk.RenvivoNode;
import com.renvivo.sdk.RenvivoPlayer;
import com.renvivo.sdk.RenvivoSession;
import com.elnotia.huaban.parent.bean.Camera;
import com.elnotia.huaban.parent.db.AccountPref;
import com.dm.ioc.anno.Inject;
import com.dm.logger.Logger;
import com.dm.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActCameraSDK extends BaseActivity implements OnPlayerWidgetListener, View.OnClickListener {
	
	private static final String TAG = "ActCameraSDK";
	
	@Inject
	AccountPref accountPref;

	private Camera cam;
	private String cmwatchtimeString;
	private String pipname;
	private String pippwd;
	private String key;
	/**
	 * 可观看时间,以秒为单位.
	 */
	private long lefttime;
	private RenvivoSession m_Session = null;
	private PlayerWidget m_Player = null;
	private ArrayList<RenvivoCamera> m_lstCamera = new ArrayList<RenvivoCamera>();
	private TextView mTextState;
	private boolean m_bLogin = false;
	private int hour;
	private int minute;
	private int currenttime;
	private TimerTask task;
	private final Timer timer = new Timer();
	/**
	 * Runs on the main thread so the timer thread can trigger toasts and finish() through message
	 * code 100.
	 */
	Handler handler = new Handler() {

		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				Logger.d(TAG,"视频倒计时-" + lefttime);
				if (lefttime <= 0) {
					Toast.makeText(ActCameraSDK.this, "非有效观看时间，自动退出视频", Toast.LENGTH_SHORT).show();
					ActCameraSDK.this.finish();
				}
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag is set before super.onCreate and the no-title feature before
		// setContentView, because window features must be requested before content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		m_Session = RenvivoSession.shareInstance();
		if (m_Session == null){
			m_Session = MainContext.getM_Session();
		}
		// Without a session no layout is set and the activity closes.
		if(m_Session == null){
			showToast("视频服务连接失败!");
			finish();
		}else{
			
			setContentView(R.layout.act_camera_sdk);
			mTextState = (TextView) findViewById(R.id.txtState);
			m_Player = (PlayerWidget) findViewById(R.id.playerWidget);

			Intent intent = getIntent();
			cam = (Camera) getIntent().getSerializableExtra("data");
			String cmwatchtimeString = intent.getStringExtra("cmwatchtimeString");
			// The countdown only starts when the caller passes a non-empty watch-time string.
			// Example: lefttime 10 reaches 0 after five ticks (10 s), and the screen closes; a
			// missing "lefttime" extra defaults to 0, so the screen closes on the first tick.
			if (cmwatchtimeString != null && !cmwatchtimeString.equals("")) {
				if (cmwatchtimeString != null && !cmwatchtimeString.equals("")) {
					task = new TimerTask() {

						@Override
						public void run() {
							lefttime = lefttime - 2;
							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);
						}
					};
					timer.schedule(task, 2000, 2000);
				}
			}
			pipname = accountPref.PI_P_name;
			pippwd = accountPref.PI_P_pwd;
			intent.getBooleanExtra("m_bLogin", true);
			lefttime = intent.getLongExtra("lefttime", 0l);
			key = intent.getStringExtra("key");
			if (key == null)
				key = "";
			startcamera(key);
			initListener();
		}
	}

	private void initListener() {
		m_Player.setOnPlayerWidgetListener(this);
		m_Player.setOnClickListener(this);
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Starts playback of the camera named by cam.CM_name with the given key, with alarm and audio
	 * turned off; cam must have been supplied in the "data" extra.
	 */
	public void startcamera(String key) {
		m_Player.SetCurrentNetwork(0);
		m_Player.StartPlayer(cam.CM_name, key, this);
		m_Player.EnableAlarm(false);
		m_Player.EnableAudio(false);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Cancelling the timer stops further countdown ticks once the activity is gone.
	 */
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playerWidget:
			showPop();
			break;
		}
	}

	/**
	 * Maps a login fault code to a user message; unknown codes are reported with the code
	 * formatted into a generic message.
	 */
	private String GetErrorDesc(int wparam) {
		String strDesc = "";
		switch (wparam) {
		case 3:
			strDesc = "用户已经在别处登录，请稍后再试！";
			break;
		case 7:
			strDesc = "用户名或者密码错误，请重新输入！";
			break;
		case 9:
		case 10:
		case 24:
			strDesc = "网络正忙，请稍后再试！";
			break;
		case 18:
			strDesc = "用户已经过期，请进行续费！";
			break;
		case 21:
			strDesc = "客户端版本错误，请重新下载安装！";
			break;
		case 23:
			strDesc = "用户已经达到同时登录上限，请稍后重试！";
			break;
		default:
			strDesc = String.format("未预知的错误(%d)，请稍后重试！", wparam);
			break;
		}
		return strDesc;
	}

	@Override
	public void onCommandState(int param1, int param2) {
	}

	/**
	 * Only stream errors and talk-channel refusals are surfaced as toasts; other events are
	 * ignored.
	 */
	@Override
	public void onPlayerState(int event, int wParam) {
		switch (event) {
		case RenvivoPlayer.StreamEncounteredError:// 连接错误
			switch (wParam) {
			case RenvivoPlayer.StreamNetworkFailed:
				// 网络连接失败
				this.showMessage("网络连接失败...");
				break;
			case RenvivoPlayer.StreamLoginFailed:
				// 用户校验失败
				this.showMessage("用户校验失败...");
				break;
			case RenvivoPlayer.StreamChannelFailed:
				// 视频已经离线
				this.showMessage("视频已经离线...");
				break;
			case RenvivoPlayer.StreamOtherFailed:
				// 未知的错误
				this.showMessage("未知的错误...");
				break;
			}
			break;
		case RenvivoPlayer.StreamTalkState:// 通道忙
			switch (wParam) {
			case RenvivoPlayer.StreamRightFailed:
				this.showMessage("对讲通道使用中，请稍候再试。");
				break;
			}
			break;

		}

	}

	private void updatMessage(String new_string) {
		mTextState.setText(new_string);
	}

	private void showMessage(String new_string) {
		Toast toast = Toast.makeText(this, new_string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	/**
	 * Depth-first walk from the given node key, appending this node's cameras and then recursing
	 * into each sub-node's key.
	 */
	private void fillChildrenForNode(String key) {
		RenvivoCamera[] lstCamera = m_Session.GetCamera(key);
		RenvivoNode[] lstNode = m_Session.GetNode(key);

		if (lstCamera != null) {
			for (RenvivoCamera cam : lstCamera) {
				m_lstCamera.add(cam);
			}
		}
		if (lstNode != null) {
			for (RenvivoNode sub : lstNode) {
				fillChildrenForNode(sub.Key);
			}
		}
	}

	/**
	 * Clears first so repeated refreshes don't duplicate entries; the empty key starts the walk at
	 * the top level.
	 */
	private void loadAllCamera() {
		m_lstCamera.clear();
		fillChildrenForNode("");
	}

	private void logout() {
	}

	private void login() {
		m_Session.addHandler(SessionHandler);
		m_Session.Login("d3.renvivo.net", (short) 8116, this.pipname, this.pippwd);
	}

	/** The session handler. */
	private Handler SessionHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.getData().getInt("event")) {
			case RenvivoSession.SessionRefreshed:// 登录成功
				ActCameraSDK.this.m_bLogin = true;
				ActCameraSDK.this.loadAllCamera();
				ActCameraSDK.this.startcamera(key);
				break;

			case RenvivoSession.SessionConneting:// 正在登录
				showMessage("正在连接...");
				break;

			case RenvivoSession.SessionEncounteredError:// 登录失败
				logout();
				int errorID = msg.getData().getInt("wparam");
				String msgInfo = "";
				switch (errorID) {
				case RenvivoSession.SessionNetworkFailed:
					msgInfo = "无法连接到服务器，请检查网络是否工作正常。";
					break;
				case 1028:
					msgInfo = "用户已经过期，请进行续费处理。";
					break;
				case RenvivoSession.SessionLoginFailed:
					int faultcode = msg.getData().getInt("lparam");
					msgInfo = GetErrorDesc(faultcode);
					break;
				default:
					msgInfo = "出现无法预知的错误，请和开发商联系。";
					break;
				}
				showMessage(msgInfo);
				break;

			case RenvivoSession.SessionRequestList:// 播放开始
				showMessage("播放开始...");
				break;
			}
		}
	};

	/**
	 * Each tap either closes the open bar or creates and shows a new one at the top.
	 */
	private void showPop() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		} else {
			pop = new Pop();
			pop.showAtLocation(getRootView(), Gravity.TOP, 0, 0);
		}
	}
	
	Pop pop = null;
	
	class Pop extends PopupWindow {

		public Pop() {
			super();
			// The background drawable together with outside-touchable lets touches outside the bar
			// dismiss it.
			setBackgroundDrawable(new ColorDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(mContext.getResources().getDimensionPixelSize(R.dimen.common_bar_height));
			setAnimationStyle(R.style.anim_popup_from_top);

			View main = LayoutInflater.from(mContext).inflate(R.layout.common_video_header, null);
			setContentView(main);

			View back = main.findViewById(R.id.left);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
