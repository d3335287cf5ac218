/*
 * Shows the current student's health record: name with a sex icon, age, the latest daily check,
 * the latest measurements, and tables of average height and weight. updateData fetches it at
 * creation and on each pull-to-refresh. It parses the data into ResponseHealth and binds each
 * section only when that section is present. generateView turns a key/value map into rows inside a
 * LinearLayout.
 */
package com.elnotia.huaban.parent;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnotia.huaban.parent.bean.ResponseHealth;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Map;

/**
 * 健康记录
 */
public class ActHealth extends BaseActivity {
	@InjectView(id = R.id.weight)
	TextView weight;
	@InjectView(id = R.id.height)
	TextView height;
	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout ptr;
	/* 体温 */
	@InjectView(id = R.id.temperature)
	TextView temperature;
	/* 身体状况 */
	@InjectView(id = R.id.body)
	TextView body;
	/** 检查日期 */
	@InjectView(id = R.id.date)
	TextView date;
	/** 右眼 */
	@InjectView(id = R.id.eye_r)
	TextView eye_r;
	/** 左眼 */
	@InjectView(id = R.id.eye_l)
	TextView eye_l;
	/** 检查日期 */
	@InjectView(id = R.id.health_date)
	TextView health_date;
	/**
	 * Filled by generateView with one row per entry of the height averages map; tip_weight_area
	 * does the same for weight.
	 */
	@InjectView(id = R.id.tip_height_area)
	LinearLayout tip_height_area;
	@InjectView(id = R.id.tip_weight_area)
	LinearLayout tip_weight_area;
	@InjectView(id = R.id.age)
	TextView age;

	@InjectView(id = R.id.name)
	TextView name;
	@InjectView(id = R.id.tip_txt_eye)
	TextView tip_txt_eye;
	@InjectView(click = "detail", id = R.id.detail)
	View detail;
	@InjectView(click = "tip_height", id = R.id.tip_height)
	ImageView tip_height;
	@InjectView(click = "tip_weight", id = R.id.tip_weight)
	ImageView tip_weight;
	@InjectView(click = "tip_eye", id = R.id.tip_eye)
	ImageView tip_eye;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_health);
		setHeaderTitle("健康记录");
		ptr.setLastUpdateTimeRelateObject(this);
		ptr.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		updateData();
	}

	private void updateData() {
		DhNet net = new DhNet();
		net.setUrl(Config.act_health);
		// Requires a current student, since its S_id is read directly.
		net.addParam("sid", MainContext.getCurrentStudent().S_id);
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					ResponseHealth hel = response
							.modelFromData(ResponseHealth.class);
					ViewUtil.bindView(name, hel.student.S_name);
					// The icon resource is chosen from the student's sex and drawn to the right of
					// the name.
					Drawable dw = mContext.getResources().getDrawable(
							MainContext.getManOrWomenIcon(hel.student.S_sex));
					name.setCompoundDrawablesWithIntrinsicBounds(null, null,
							dw, null);
					ViewUtil.bindView(age, hel.student.age);
					// When check or health is absent, their views keep whatever an earlier refresh
					// bound, because nothing clears them.
					if (hel.check != null) {
						ViewUtil.bindView(date, hel.check.date);
						ViewUtil.bindView(temperature, hel.check.MC_temperature,
								"temperature");
						ViewUtil.bindView(body, hel.check.MC_body);
					}
					if (hel.health != null) {
						ViewUtil.bindView(health_date, hel.health.H_date);
						ViewUtil.bindView(height, hel.health.H_height, "height");
						ViewUtil.bindView(weight, hel.health.H_weight, "weight");
						ViewUtil.bindView(eye_l, hel.health.H_lefteye);
						ViewUtil.bindView(eye_r, hel.health.H_righteye);
						// A null or empty map skips generateView, so rows from a previous load
						// stay in place.
						if (hel.health.height_avg != null
								&& !hel.health.height_avg.isEmpty()) {
							generateView(tip_height_area, hel.health.height_avg);
						}
						if (hel.health.weight_avg != null
								&& !hel.health.weight_avg.isEmpty()) {
							generateView(tip_weight_area, hel.health.weight_avg);
						}
					}
				} else {
					// Falls back to a generic try-again message when the server sends no msg.
					showToast(response.msg == null ? "无法获取数据，请稍后再试"
							: response.msg);
				}
				// Runs after both outcomes so the pull header always retracts.
				ptr.refreshComplete();
			}
		});
	}

	private void generateView(LinearLayout lin, Map<String, String> map) {
		// Old rows are removed first so a refresh does not add duplicates.
		lin.removeAllViews();
		// index starts at -1 and is raised before each add, so rows land at 0, 1, 2 in the map's
		// iteration order, the same as appending.
		int index = -1;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Inflated with a null parent, so the XML root's layout_ attributes are dropped and
			// addView supplies default layout params.
			View v = LayoutInflater.from(mContext).inflate(R.layout.common_key_value, null);
			index ++;
			TextView txtViewKey = (TextView) v.findViewById(R.id.key);
			txtViewKey.setText(entry.getKey());
			TextView txtViewValue = (TextView) v.findViewById(R.id.value);
			txtViewValue.setText(entry.getValue());
			lin.addView(v, index);
		}
	}

	public void tip_height() {
	}

	public void tip_weight() {
	}

	public void tip_eye() {
	}

	public void detail() {

	}

}
