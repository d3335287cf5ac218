/*
 * Runs a screen that lets the signed-in user change their password, using three fields: old, new
 * and repeat. Each field has a clear button whose visibility follows the field's text and focus. A
 * confirm button inflated into the title bar calls ok(). ok() runs validate() and, only when that
 * passes, posts lower-case MD5 digests of the passwords with the access token to Config.updatepwd
 * behind a progress dialog. The server's status text decides which toast is shown.
 */
package com.elnotia.huaban.parent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;
import com.dm.utils.UIHelper;
import com.dm.utils.crypt.Md5;

/**
 * DefaultLocale covers the locale-less toLowerCase() calls on the digests; InflateParams covers
 * inflating the header button with a null root.
 */
@SuppressLint({ "DefaultLocale", "InflateParams" })
public class ActSetChangePwd extends BaseActivity {
	// The click attribute on these annotations names a method of this class (clear, clear2,
	// clear3, forgetPwd), so renaming those methods breaks the tap handling.
	@InjectView(id = R.id.old_pwd)
	EditText old_pwd;

	@InjectView(id = R.id.new_pwd)
	EditText new_pwd;

	@InjectView(id = R.id.forget_pwd, click = "forgetPwd")
	TextView forget_pwd;

	@InjectView(id = R.id.new_pwd_agine)
	EditText new_pwd_agine;

	@InjectView(id = R.id.clear, click = "clear")
	View clear;

	@InjectView(id = R.id.clear2, click = "clear2")
	View clear2;

	@InjectView(id = R.id.clear3, click = "clear3")
	View clear3;

	// Built in onCreate, not injected, because it is placed in the title header bar rather than
	// taken from the content layout.
	private View ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_set_update_pwd);
		setHeaderTitle("修改密码");

		// Inflated without a parent, so the root layout params of common_ok are not applied before
		// the header bar takes the view.
		ok = LayoutInflater.from(mContext).inflate(R.layout.common_ok, null);
		mTitleHeaderBar.setCustomizedRightView(ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok();
			}
		});

		// All three fields get the same pair of listeners. Text changes show the clear button only
		// while the field is non-empty. Losing focus hides it, and regaining focus shows it again
		// if text remains. For example, typing 'a' shows it, deleting it hides it, and leaving the
		// field also hides it.
		old_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (old_pwd.getText().length() > 0) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		old_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (old_pwd.getText().length() > 0) {
						clear.setVisibility(View.VISIBLE);
					}
				} else {
					clear.setVisibility(View.GONE);
				}
			}
		});

		new_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (new_pwd.getText().length() > 0) {
					clear2.setVisibility(View.VISIBLE);
				} else {
					clear2.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		new_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (new_pwd.getText().length() > 0) {
						clear2.setVisibility(View.VISIBLE);
					}
				} else {
					clear2.setVisibility(View.GONE);
				}
			}
		});

		new_pwd_agine.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (new_pwd_agine.getText().length() > 0) {
					clear3.setVisibility(View.VISIBLE);
				} else {
					clear3.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		new_pwd_agine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (new_pwd_agine.getText().length() > 0) {
						clear3.setVisibility(View.VISIBLE);
					}
				} else {
					clear3.setVisibility(View.GONE);
				}
			}
		});
	}

	public void ok() {
		// Nothing is sent when validation fails; validate() has already shown a toast saying why.
		if (validate()) {
			DhNet net = new DhNet(Config.updatepwd);
			NetTask task = new NetTask(this) {
				@Override
				public void onErray(Response response) {
					super.onErray(response);
					UIHelper.makeToast(ActSetChangePwd.this.getContext(),
							getString(R.string.interface_error));
				}

				@Override
				public void doInUI(Response response, Integer transfer) {
					// Uses contains, so any status text holding 'success' counts, and the match is
					// case-sensitive.
					if (response.status.contains("success")) {
						ActSetChangePwd.this.showToast("密码修改成功");
					} else {
						ActSetChangePwd.this.showToast("密码修改失败，请稍后再试");
					}
				}
			};
			String old = old_pwd.getText().toString();
			String new0 = new_pwd.getText().toString();
			String new1 = new_pwd_agine.getText().toString();
			// Only lower-case hex MD5 digests leave the device, never the typed text. validate()
			// has already required the two new entries to be equal, so newpwd and confirm carry
			// the same digest.
			old = Md5.getMd5ByString(old).toLowerCase();
			new0 = Md5.getMd5ByString(new1).toLowerCase();
			new1 = Md5.getMd5ByString(new1).toLowerCase();
			net.addParam("oldpwd", old);
			net.addParam("newpwd", new0);
			net.addParam("confirm", new1);

			net.addParam("access_token",
					MainContext.getAccessToken());
			// The task's doInUI shows the success or failure toast once the post completes;
			// onErray adds an interface-error toast.
			net.doPostInDialog(task);
		}
	}

	// Opens the forgot-password screen with a slide transition and finishes this one, so Back does
	// not return here.
	public void forgetPwd() {
		gotoActivity(ActLoginForgetPwd.class, R.anim.slide_right_in,
				R.anim.slide_left_out);
		finish();
	}

	public void sendMms() {
	}

	// Checks run in order and stop at the first failure, each with its own toast: empty old, empty
	// new, empty repeat, then mismatch. For example, old='a', new='b', repeat='c' fails only on
	// the mismatch. The comparison is exact, so a trailing space makes the entries differ.
	private boolean validate() {
		boolean isv = false;
		String old = old_pwd.getText().toString();
		String new0 = new_pwd.getText().toString();
		String new1 = new_pwd_agine.getText().toString();
		if (DataValidation.isEmpty(old)) {
			showToast("旧密码不能为空");
		} else if (DataValidation.isEmpty(new0)) {
			showToast("请输入新密码");
		} else if (DataValidation.isEmpty(new1)) {
			showToast("请再次输入新密码");
		} else if (!new0.equals(new1)) {
			showToast("两次密码输入不一致");
		} else {
			isv = true;
		}
		return isv;
	}

	// Each clear button empties its field and hides itself at once, without waiting for the text
	// watcher.
	public void clear() {
		old_pwd.setText("");
		clear.setVisibility(View.GONE);
	}

	public void clear2() {
		new_pwd.setText("");
		clear2.setVisibility(View.GONE);
	}

	public void clear3() {
		new_pwd_agine.setText("");
		clear3.setVisibility(View.GONE);
	}
}
