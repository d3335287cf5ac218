/*
 * Collects a custom relation title on the nickname layout, starting empty with a hint. OK returns
 * the text as "relation" with RESULT_OK, while back finishes without a result, so the caller gets
 * RESULT_CANCELED. No check is made on the text, so an empty title can be returned.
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

import com.dm.ioc.anno.InjectView;
import com.dm.ui.activity.BaseActivity;

@SuppressLint("InflateParams")
public class ActUserRelation extends BaseActivity {
	@InjectView(id = R.id.txt)
	private EditText txt;
	@InjectView(id = R.id.clear, click = "clear")
	View clear;
	private View ok;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_user_u_nick);
		setHeaderTitle("自定义称谓");

		ok = LayoutInflater.from(mContext).inflate(R.layout.common_ok, null);
		mTitleHeaderBar.setCustomizedRightView(ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok();
			}
		});
		txt.setText("");
		txt.setHint("请输入称谓");
		txt.setSelection(txt.getText().length());
		// Added after setText(""), so the initial empty text does not trigger it, and the clear
		// button keeps its layout visibility until the first edit.
		txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// 有内容时才显示清空按钮
				if (txt.getText().length() > 0) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/*
	 * @see com.dm.ui.activity.BaseActivity#onBackClick()
	 */
	@Override
	public boolean onBackClick() {
		finish();
		return true;
	}

	/***
	 * 保存 自定义称谓
	 */
	public void ok() {
		Bundle bundle = new Bundle();
		bundle.putString("relation", txt.getText().toString());
		// The result is the launching intent with "relation" added, so any extras the caller sent
		// come back with it.
		setResult(RESULT_OK, getIntent().putExtras(bundle));
		finish();
	}

	/***
	 * 清空
	 */
	public void clear() {
		txt.setText("");
		// setText above also fires the watcher, which hides the button as well.
		clear.setVisibility(View.GONE);

	}
}
