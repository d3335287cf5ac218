/*
 * Shows a splash screen and decides at start-up where to go. With no saved mobile or password it
 * waits two seconds and opens the login screen. With both saved and a network, it posts them to
 * the login endpoint and parses the reply into user, version, validation and binding models. A
 * background Task then signs in to the Renvivo camera session when the reply carries kobe data,
 * waits two seconds and calls toMain, which stores the token and preferences, opens the main
 * screen and forwards any pending push. Failed logins go back to login; network errors close the
 * screen after three seconds.
 */
package com.elnotia.huaban.parent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.renvivo.sdk.RenvivoCamera;
import com.renvivo.sdk.RenvivoNode;
import com.renvivo.sdk.RenvivoSession;
import com.elnotia.huaban.parent.bean.Binding;
import com.elnotia.huaban.parent.bean.ResponseUser;
import com.elnotia.huaban.parent.bean.Validation;
import com.elnotia.huaban.parent.bean.Version;
import com.elnotia.huaban.parent.db.AccountPref;
import com.elnotia.huaban.parent.jpush.ExtraBean;
import com.elnotia.huaban.parent.jpush.FenfaActivity;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.thread.Task;
import com.dm.thread.ThreadWorker;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.DataValidation;

import java.util.ArrayList;

/**
 * App启动器
 */
public class AppStart extends BaseActivity {
	@Inject
	AccountPref accountPref;

	@InjectView(id = R.id.pic)
	ImageView pic;

	@Inject
	IDialog dialoger;

	/**
	 * This and the next three fields are set from the login reply in login() and read later by
	 * toMain and camLogin.
	 */
	Binding binding;
	Validation validation;
	Version version;
	ResponseUser userResponse;

	/**
	 * 智能云课堂
	 */
	private RenvivoSession m_Session = RenvivoSession.shareInstance();
	/**
	 * Cameras collected from the session's node tree; cleared on each reload and on logout.
	 */
	private ArrayList<RenvivoCamera> m_lstCamera = new ArrayList<RenvivoCamera>();
	/**
	 * Camera-session name and password chosen in camLogin, from the server reply or the saved
	 * preferences.
	 */
	private String pipname;
	private String pippwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_start);

		accountPref.load();

		// Both mobile and pwd must be non-empty; if either is blank the user goes to login instead
		// of auto-login.
		if (accountPref == null || DataValidation.isEmpty(accountPref.mobile) || DataValidation.isEmpty(accountPref.pwd)) {
			/* 跳到登录界面 */
			toLoginIn();
		} else {
			// Offline with saved credentials does not open login: a toast is shown and the splash
			// closes after three seconds.
			if (hasInternetConnected()) {
				login();
			} else {
				showToast("无网络连接");
				/* 睡眠几秒后关闭界面 */
				finishInSeconds();
			}
		}
	}

	private void finishInSeconds() {
		// The background step sleeps 3000 ms and then always transfers code 100, even after an
		// interrupt; doInUI finishes only on code 100.
		ThreadWorker.execuse(false, new Task(mContext) {
			@Override
			public void doInUI(Object transfer, Integer what) {
				if (what == 100) {
					AppStart.this.finish();
				}
			}

			@Override
			public void doInBackground() {
				super.doInBackground();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				transfer("", 100);
			}
		});
	}

	private void toLoginIn() {
		ThreadWorker.execuse(false, new Task(mContext) {
			@Override
			public void doInUI(Object transfer, Integer what) {
				// Only code 99 navigates; here transfer sits inside the try, so an interrupted
				// sleep leaves the splash open.
				if (what == 99) {
					AppStart.this.gotoActivityWithDefaultAnmi(ActLogin.class);
					AppStart.this.finish();
				}
			}

			@Override
			public void doInBackground() {
				super.doInBackground();
				try {
					Thread.sleep(2000);
					transfer("", 99);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 开始登录 */
	public void login() {
		/* 装载登陆信息 */
		DhNet net = new DhNet(Config.login_in);
		// onErray handles transport errors by closing the splash; doInUI handles every reply that
		// arrives, successful or not.
		NetTask task = new NetTask(this) {
			@Override
			public void onErray(Response response) {
				super.onErray(response);
				AppStart.this.finishInSeconds();
			}

			@Override
			public void doInUI(Response response, Integer transfer) {
				// Success needs a status containing the substring "success"; a null status counts
				// as failure, and a null or empty msg falls back to the login_fail string.
				if (response.status == null || !response.status.contains("success")) {
					if (response.msg == null || response.msg.equals("")) {
						AppStart.this.showToast(R.string.login_fail);
					} else {
						AppStart.this.showToast(response.msg);
					}
					AppStart.this.gotoActivityWithDefaultAnmi(ActLogin.class);
					AppStart.this.finish();
					return;
				}

				// An exception while parsing any of the four models lands in the catch below and
				// is treated like a failed login.
				try {
					AppStart.this.userResponse = response.modelFromData(ResponseUser.class);
					AppStart.this.version = JSONObject.parseObject(response.version, Version.class);
					AppStart.this.validation = response.modelFrom(Validation.class, "validation");
					AppStart.this.binding = response.modelFrom(Binding.class, "binding");

					// camLogin is started before the two-second sleep, so the session login is
					// under way before toMain runs on code 100.
					ThreadWorker.execuse(true, new Task(AppStart.this.mContext) {
						@Override
						public void doInUI(Object transfer, Integer what) {
							if (what == 100) {
								AppStart.this.toMain(AppStart.this.version);
							}
						}

						@Override
						public void doInBackground() {
							super.doInBackground();
							// A null kobe means the reply has no camera account, so the camera
							// session is skipped.
							if (AppStart.this.userResponse.kobe != null) {
								AppStart.this.camLogin();
							}
							try {
								// The splash stays 2 seconds before toMain; the sleep runs here on the
								// worker thread, so the screen is not blocked.
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							transfer("", 100);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					AppStart.this.showToast(R.string.login_fail);
					AppStart.this.gotoActivityWithDefaultAnmi(ActLogin.class);
					AppStart.this.finish();
				}

			}
		};

		String username = accountPref.mobile;
		// The stored password is already the lowercase hex MD5 the server receives, never the plain text.
		String password = accountPref.pwd;

		net.addParam("username", username);
		net.addParam("password", password);
		net.doPost(task);
	}

	/** 去往主界面 */
	private void toMain(Version ver) {
		// 初始化当前环境
		String tokenStr = userResponse.access_token;
		// MainContext is filled before ActMain starts so the next screens can read the user,
		// student and token.
		MainContext.setCurrentUserAndToken(userResponse.user, userResponse.student, tokenStr);

		// 写入用户默认的登录
		accountPref.mobile = userResponse.user.P_mobile;
		accountPref.access_token = tokenStr;
		// A missing version is stored as an empty string rather than null.
		accountPref.version = ver == null ? "" : ver.V_code;
		// Blank server values leave the previously saved camera name and password unchanged.
		if (userResponse.kobe != null) {
			if (!DataValidation.isEmpty(userResponse.kobe.PI_P_name)) {
				accountPref.PI_P_name = userResponse.kobe.PI_P_name;
			}
			if (!DataValidation.isEmpty(userResponse.kobe.PI_P_pwd)) {
				accountPref.PI_P_pwd = userResponse.kobe.PI_P_pwd;
			}
		}

		// These defaults apply only on first use; a stored choice is kept.
		if (accountPref.sound == null) {
			accountPref.sound = true;
		}

		if (accountPref.vibrator == null) {
			accountPref.vibrator = false;
		}

		// Persists every field set above before the screen is left.
		accountPref.commit();

		// 进入主页
		showToast(R.string.login_success);
		gotoActivity(ActMain.class, R.anim.slide_right_in, R.anim.slide_left_out);
		// A push opened before login is handed on for routing, now that there is a token.
		ExtraBean push = (ExtraBean) getIntent().getSerializableExtra("jpush_data");
		if (push != null) {
			// The ExtraBean is turned back into a JSON string under the JPush extra key, so
			// FenfaActivity receives it in the same form as a push.
			Bundle bundle = new Bundle();
			bundle.putString(JPushInterface.EXTRA_EXTRA, JSONObject.toJSONString(push));
			gotoActivityWithDefaultAnmi(FenfaActivity.class, bundle);
		}
		finish();
	}

	/*
	 * 前台界面
	 */
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	/*
	 * 后台界面
	 */
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Only the handler is removed; the session stays logged in and remains in MainContext for
		// other screens.
		if (m_Session != null) {
			m_Session.removeHandler(SessionHandler);
		}
		super.onDestroy();
	}

	/**
	 * 智能课程登出函数
	 */
	private void camLogout() {
		// Clears the cameras, detaches the handler and logs the shared session out, so a later
		// login starts fresh.
		m_lstCamera.clear();
		if (m_Session != null) {
			m_Session.removeHandler(SessionHandler);
			m_Session.Logout();
		}
	}

	/**
	 * 智能课程登入函数
	 */
	private void camLogin() {
		// 登录前先断开之前的连接
		camLogout();

		// toMain writes the server's kobe values into accountPref only afterwards, so they are
		// taken here first; blank ones fall back to the saved name and password, as toMain keeps them.
		pipname = DataValidation.isEmpty(userResponse.kobe.PI_P_name) ? accountPref.PI_P_name : userResponse.kobe.PI_P_name;
		pippwd = DataValidation.isEmpty(userResponse.kobe.PI_P_pwd) ? accountPref.PI_P_pwd : userResponse.kobe.PI_P_pwd;

		// The handler is added before Login so that events from this login attempt reach
		// SessionHandler.
		if (m_Session != null) {
			m_Session.addHandler(SessionHandler);
			m_Session.Login("d3.renvivo.net", (short) 8116, pipname, pippwd);

			// 保存会话到全局环境
			MainContext.setM_Session(m_Session);
		}
	}

	/**
	 * 加载所有摄像头
	 */
	private void loadAllCamera() {
		m_lstCamera.clear();

		fillChildrenForNode("");
	}

	/**
	 * Depth-first walk: the node's own cameras are appended first, then each child node is visited
	 * by its Key; loadAllCamera starts it with an empty key, and null arrays are skipped.
	 */
	private void fillChildrenForNode(String NodeKey) {
		RenvivoCamera[] camcams = m_Session.GetCamera(NodeKey);
		RenvivoNode[] camnodes = m_Session.GetNode(NodeKey);
		if (camcams != null) {
			for (RenvivoCamera cam : camcams) {
				m_lstCamera.add(cam);
			}
		}

		if (camnodes != null) {
			for (RenvivoNode node : camnodes) {
				fillChildrenForNode(node.Key);
			}
		}
	}

	/**
	 * Turns a session error code into a message; 9, 10 and 24 share the busy message, and an
	 * unlisted code such as 5 becomes the generic text with "(5)" inserted.
	 */
	private String GetErrorDesc(int nCode) {
		String strText;

		switch (nCode) {
		case 3:
			strText = "用户已经在别处登录，请稍后再试！";
			break;
		case 7:
			strText = "用户名或者密码错误，请重新输入！";
			break;
		case 9:
		case 10:
		case 24:
			strText = "网络正忙，请稍后再试！";
			break;
		case 18:
			strText = "用户已经过期，请进行续费！";
			break;
		case 21:
			strText = "客户端版本错误，请重新下载安装！";
			break;
		case 23:
			strText = "用户已经达到同时登录上限，请稍后重试！";
			break;
		default:
			strText = String.format("未预知的错误(%d)，请稍后重试！", nCode);
			break;
		}

		return strText;
	};

	/**
	 * Reads "event", "wparam" and "lparam" from the message bundle; a login failure shows the text
	 * for lparam, a refresh reloads every camera, and other events are ignored.
	 */
	private Handler SessionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 根据网络事件编号执行对应的功能逻辑
			switch (msg.getData().getInt("event")) {
			case RenvivoSession.SessionEncounteredError:
				switch (msg.getData().getInt("wparam")) {
				case RenvivoSession.SessionLoginFailed:
					// 取得错误描述
					showToast(GetErrorDesc(msg.getData().getInt("lparam")));
					break;
				default:
					break;
				}
				break;
			case RenvivoSession.SessionRefreshed:
				// 重新加载摄像头
				loadAllCamera();
				break;
			}
		}
	};
}
