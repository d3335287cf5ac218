/*
 * Settings screen with toggles for notification sound and vibration, a version check with in-app
 * download and install, password change, copying a contact number, and logout. The two check boxes
 * share one listener that writes accountPref and passes both flags to the push helper. The version
 * check compares the server's version code with the installed package. If the server's is newer,
 * it downloads the package into the app directory behind a canonical path check and hands the file
 * to the installer when the download ends. Logout waits for the server's reply before resetting
 * push settings, clearing stored user info and returning to the login screen.
 */
package com.elnotia.huaban.parent;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.elnotia.huaban.parent.bean.Version;
import com.elnotia.huaban.parent.db.AccountPref;
import com.elnotia.huaban.parent.jpush.JPushHuabanUtil;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.network.download.DownLoadManager;
import com.dm.network.download.DownloadTask;
import com.dm.ui.activity.ActivityStack;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.ClipBoardUtil;
import com.dm.utils.DataValidation;
import com.dm.utils.FileUtil;
import com.dm.utils.PackageUtil;
import com.dm.utils.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ActSet extends BaseActivity implements OnCheckedChangeListener {
	@InjectView(id = R.id.check_sound)
	CheckBox check_sound;
	@InjectView(id = R.id.check_vibrator)
	CheckBox check_vibrator;
	@InjectView(id = R.id.footer_copy_qq, click = "copyQq")
	TextView footer_copy_qq;
	@InjectView(id = R.id.check_version, click = "check_version")
	View check_version;
	@InjectView(id = R.id.change_pwd, click = "changePwd")
	View change_pwd;
	@InjectView(id = R.id.quit, click = "quit")
	View quit;
	@InjectView(id = R.id.version)
	TextView version;

	@Inject
	IDialog dialog, dialoger;

	@Inject
	AccountPref accountPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_set);

		if (accountPref != null) {
			accountPref.load();
		}
		setHeaderTitle("设置");
		check_sound.setOnCheckedChangeListener(this);
		check_vibrator.setOnCheckedChangeListener(this);
		String vText = getVersionName();
		version.setText("当前版本" + vText);
		// Listeners are attached before the saved values are restored here, so setChecked may fire
		// onCheckedChanged, which writes the same values back and reapplies the push settings.
		check_sound.setChecked(accountPref.sound);
		check_vibrator.setChecked(accountPref.vibrator);

	}

	/**
	 * 返回当前程序版本名
	 */
	private String getVersionName() {
		// Returns an empty string if the package lookup fails, so the label then shows only its
		// prefix.
		String version = "";
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public void changePwd() {
		gotoActivity(ActSetChangePwd.class, R.anim.slide_right_in, R.anim.slide_left_out);
	}

	public void check_version() {

		DhNet net = new DhNet();
		net.setUrl(Config.version);
		net.setProgressMsg("版本检测中...");
		net.addParam("access_token", MainContext.getAccessToken());

		net.doGetInDialog(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					Version version = JSONObject.parseObject(response.version, Version.class);
					final String V_code = version.V_code;
					final String V_name = version.V_name;
					final String downloadUrl = version.V_downloadUrl;

					// V_code is compared against the installed package. Only INSTALLED_UPDATE
					// offers the update; every other status, and any response that is not a
					// success, shows the no-new-version message.
					int status = PackageUtil.getAPKState(getPackageManager(), getPackageName(), 0, V_code, 3);
					if (status == PackageUtil.INSTALLED_UPDATE) {
						String msg = String.format(getResources().getString(R.string.version_msg), version.V_Updatememo);
						dialoger.showDialog(mContext, "提示", msg, "立即更新", "取消", new DialogCallBack() {
							@Override
							public void onClick(int what) {
								if (what == DialogInterface.BUTTON_POSITIVE) {
									if (DataValidation.isEmpty(downloadUrl)) {
										showToast("无法读取下载地址,请稍后再试");
									} else {
										// The file name joins V_name and V_code without a
										// separator: V_name 2.1 and V_code 21 give _2.121.apk.
										downloadApk(downloadUrl, "_" + V_name + V_code + ".apk");
									}
								} else
									showToast("取消更新");
							}
						});

					} else
						showToast(getString(R.string.version_no_new));

				} else
					showToast(getString(R.string.version_no_new));
			}
		});
	};

	private void downloadApk(final String url, String fileName) {

		// absPath is both the download target and the file handed to the installer in onEnd, so
		// the two paths must stay identical.
		final String path = FileUtil.getDir().getAbsolutePath();
		final String absPath = path + "/" + fileName;
		// Refuses any file name that would resolve outside the download directory.
		if (!isInsideDir(path, absPath)) {
			showToast("无法读取下载地址,请稍后再试");
			return;
		}

		final ProgressDialog pd = dialoger.showProgressDialog(mContext, "", "新版本下载中", false);
		DownLoadManager dm = new DownLoadManager();
		dm.regeisterCallBack(this.getClass().getName(), new DownLoadManager.DownLoadCallBack() {

			@Override
			public void onStop(DownloadTask arg0) {
				pd.dismiss();
			}

			@Override
			public void onPersent(DownloadTask arg0, float arg1) {
				// Shows the fraction as a truncated percentage: 0.375 displays 37%.
				pd.setMessage("请稍候，正在下载  " + (int) (arg1 * 100) + "%");
			}

			@Override
			public void onEnd(DownloadTask arg0) {
				pd.dismiss();
				PackageUtil.install(mContext, new File(absPath));
			}
		});
		dm.download(getClass().getName(), url, null, path + "/" + fileName);
	}

	/**
	 * Compares canonical paths, so .. segments and links are resolved first. Because of the
	 * trailing separator, neither the directory itself nor a sibling such as /a/bc for base /a/b
	 * counts as inside. An IOException also counts as outside.
	 */
	private static boolean isInsideDir(String dir, String filePath) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void quit() {

		dialog.showDialog(mContext, "提示", "确定退出花伴", new DialogCallBack() {
			@Override
			public void onClick(int what) {
				if (what == DialogInterface.BUTTON_POSITIVE) {
					DhNet net = new DhNet();
					net.setUrl(Config.pushlogout);
					net.addParam("access_token", MainContext.getAccessToken());
					net.doGet(new NetTask(mContext) {

						@Override
						public void doInUI(Response response, Integer transfer) {
							if ("success".equalsIgnoreCase(response.status)) {

								// On a successful logout, the push tags are replaced with this
								// one-element set and push is stopped. Then the login screen is
								// started with CLEAR_TOP, stored user info is cleared, and the
								// remaining activities are closed.
								Set<String> ss = new HashSet<String>();
								ss.add("");
								JPushInterface.setAliasAndTags(getApplicationContext(), null, ss, null);
								JPushHuabanUtil.stopPush(getApplicationContext());
								Intent intent = new Intent();
								intent.setClass(mContext, ActLogin.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								Utils.clearUserInfo(accountPref, false);
								finish();
								ActivityStack.getInstanse().exit(mContext);
							}

						}

					});
				}
			}
		});

	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the toggled flag changes, but both flags are sent to the push helper and committed
		// together.
		if (buttonView.getId() == check_sound.getId()) {
			accountPref.sound = isChecked;
		} else if (buttonView.getId() == check_vibrator.getId()) {
			accountPref.vibrator = isChecked;
		}
		JPushHuabanUtil.setNotifactionType(mContext, accountPref.sound, accountPref.vibrator);
		accountPref.commit();
	}

	public void copyQq() {
		dialoger.showDialog(mContext, "提示", "复制QQ号码?", new DialogCallBack() {

			@Override
			public void onClick(int which) {
				if (which == Dialog.BUTTON_POSITIVE) {

					String tmp = getString(R.string.footer_qq);
					// Takes the text after the first QQ and trims it, so a label ending in QQ
					// 12345 yields 12345. If QQ is absent, indexOf gives -1 and the copied text
					// starts from the second character.
					String qq = tmp.substring(tmp.indexOf("QQ") + 2).trim();

					ClipBoardUtil.copy(getContext(), qq);
					UIHelper.makeToast(mContext, "QQ号已经复制到剪贴板中");
				}

			}
		});
	}
}
