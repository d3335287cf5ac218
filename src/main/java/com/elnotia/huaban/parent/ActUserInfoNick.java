/*
 * Edits the nickname. The field is prefilled from the "nickname" extra with the cursor at the end,
 * and the header OK button sends the text. On success the new name is written into MainContext's
 * current user and the screen finishes without setting a result; ActUserInfo picks up the change
 * in its onResume.
 */
package com.elnotia.huaban.parent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;

/**
 * 昵称编辑页面 用户信息-修改昵称
 */
public class ActUserInfoNick extends BaseActivity {
	@InjectView(id = R.id.txt)
	private EditText txt;
	@InjectView(id = R.id.clear, click = "clear")
	private View clear;
	private View ok;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_user_u_nick);

		setHeaderTitle("个人信息");
		String nickname = getIntent().getStringExtra("nickname");
		txt.setText(nickname);
		txt.setSelection(txt.getText().length());

		ok = LayoutInflater.from(mContext).inflate(R.layout.common_ok, null);
		mTitleHeaderBar.setCustomizedRightView(ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok();
			}
		});
	}

	/***
	 * 保存
	 */
	private void ok() {
		// Compared against the stored name, not the extra. If the stored name is null, the
		// equality check is skipped and any non-empty text is sent.
		String nicknameStr = MainContext.getCurrentUser().P_username;
		if (DataValidation.isEmpty(txt.getText().toString())) {
			showToast("请输入昵称");
			return;
		}
		if (nicknameStr != null && nicknameStr.equals(txt.getText().toString())) {
			showToast("昵称相同");
			return;
		}
		nicknameStr = txt.getText().toString();

		DhNet net = new DhNet(
				Config.act_user_udate_nick);
		net.addParam("access_token", MainContext.getAccessToken());
		net.addParam("nick", nicknameStr);
		net.doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					showToast("昵称修改成功");
					// Stores the field's text as it is when the reply arrives.
					MainContext.getCurrentUser().P_username = txt.getText()
							.toString();
					finish();

				} else {
					showToast("昵称修改失败");
				}
			}

		});

	}

	/**
	 * 处理clear
	 */
	public void clear() {
		txt.setText("");
	}

}
