/*
 * Handles a tapped push notification by parsing its extra JSON into an ExtraBean, routing it, and
 * then closing itself. Without an access token the bean goes to AppStart under "jpush_data".
 * Otherwise any ActHuaban on the activity stack is refreshed, and the module name picks the target
 * screen. That screen gets the bean plus sids, and for notices also the id as "nid".
 */
package com.elnotia.huaban.parent.jpush;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.elnotia.huaban.parent.ActActivity;
import com.elnotia.huaban.parent.ActAttendanceDate;
import com.elnotia.huaban.parent.ActHuaban;
import com.elnotia.huaban.parent.ActNoteDetail;
import com.elnotia.huaban.parent.ActTRemark;
import com.elnotia.huaban.parent.AppStart;
import com.elnotia.huaban.parent.MainContext;
import com.dm.ui.activity.ActivityStack;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;

public class FenfaActivity extends BaseActivity {

	private ExtraBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);//标题
			bundle.getString(JPushInterface.EXTRA_ALERT);//通知消息
			String str = bundle.getString(JPushInterface.EXTRA_EXTRA);//额外的结构化数据信息
			bundle.getString("message");//消息
			try {
				// Parse or routing failures are only logged, and the activity still closes.
				bean = JSONObject.parseObject(str, ExtraBean.class);
				module();
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
	}

	private void module() {
		if (bean != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("jpush_data", bean);
			// Without a token the bean travels with AppStart's bundle instead of opening a module
			// screen.
			if (DataValidation.isEmpty(MainContext.getAccessToken())) {
				gotoActivityWithDefaultAnmi(AppStart.class, bundle);
			} else {
				if (bean != null) {
					// The activity is looked up on the stack and refreshed only if it already
					// exists. None is created here.
					ActHuaban mActHuaban = (ActHuaban) ActivityStack.getInstanse().getActivityByClass(ActHuaban.class);
					if (mActHuaban != null) {
						mActHuaban.refresh();
					}
					// A null module throws in this string switch, which the catch in onCreate
					// turns into a logged finish. An unknown module opens nothing.
					switch (bean.module) {
						case "activity":
							bundle.putStringArray("sids", bean.sids);
							gotoExistActivityWithBundle(ActActivity.class, bundle);
							break;
						case "notice":
							// Only notices also pass the bean's id, under the "nid" key.
							bundle.putString("nid", bean.id);
							bundle.putStringArray("sids", bean.sids);
							gotoExistActivityWithBundle(ActNoteDetail.class, bundle);
							break;
						case "remark":
							bundle.putStringArray("sids", bean.sids);
							gotoExistActivityWithBundle(ActTRemark.class, bundle);
							break;
						case "attendance":
							bundle.putStringArray("sids", bean.sids);
							gotoExistActivityWithBundle(ActAttendanceDate.class, bundle);
							break;
					}
				}
			}
		}
		// Runs also when no bean was parsed, so an empty push leaves no blank screen.
		finish();
	}
}
