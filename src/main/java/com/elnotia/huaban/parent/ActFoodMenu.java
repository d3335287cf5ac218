/*
 * Shows the kindergarten menu for one day in a pull-to-refresh list. dateStr, preStr and nextStr
 * are shared state. The previous, next and today buttons, the calendar popup and refreshes all set
 * dateStr and then call updateData. Each successful response replaces all three fields with the
 * server's date and its neighbours, and the adapter is refilled from the response's data array.
 */
package com.elnotia.huaban.parent;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotia.huaban.parent.adapter.ActiAdapter;
import com.elnotia.huaban.parent.bean.FoodMenu;
import com.elnotia.huaban.parent.calendar.CalendarView;
import com.elnotia.huaban.parent.calendar.CustomDate;
import com.elnotia.huaban.parent.views.CalendarPop;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DateUtils;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 园方食谱
 */
public class ActFoodMenu extends BaseActivity implements View.OnClickListener {
	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout mPtrFrame;
	protected ActiAdapter circleAdapter;
	@InjectView(id = R.id.listview)
	ListView listView;
	@InjectView(id = R.id.txt, click = "changeDate")
	TextView txt;
	@InjectView(id = R.id.pre, click = "pre")
	View pre;
	@InjectView(id = R.id.next, click = "next")
	View next;
	@InjectView(id = R.id.today, click = "today")
	TextView today;
	/**
	 * Held in dotted form for display; updateData swaps dots for dashes before sending, so
	 * "yyyy.MM.dd" goes out as "yyyy-MM-dd".
	 */
	String dateStr = "";
	BeanAdapter<FoodMenu> beanAdapter = null;
	/**
	 * Neighbouring dates supplied by the last successful response; pre and next move only when
	 * these hold a real value.
	 */
	private String preStr = "";
	private String nextStr = "";

	CalendarPop cp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_food_menu);
		setHeaderTitle("园方食谱");
		ImageView img = new ImageView(mContext);
		img.setImageResource(R.drawable.calendar);
		mTitleHeaderBar.setCustomizedRightView(img);
		mTitleHeaderBar.getRightViewContainer().setOnClickListener(this);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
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
		// Each row shows one FoodMenu item's meal type and dish name.
		beanAdapter = new BeanAdapter<FoodMenu>(getContext(),
				R.layout.item_food_menu) {
			@Override
			public void bindView(View itemV, int position, FoodMenu jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				ViewUtil.bindView(holder.getView(R.id.type), jo.meal_type);
				ViewUtil.bindView(holder.getView(R.id.name), jo.CB_name);
			}
		};
		listView.setAdapter(beanAdapter);
		dateStr = DateUtils.formatDate(new Date(), "yyyy.MM.dd");
		ViewUtil.bindView(txt, dateStr);
		updateData();
	}

	private void updateData() {
		// With no current student selected, no request is made.
		if (MainContext.getCurrentStudent() != null) {
			DhNet net = new DhNet();
			net.setUrl(Config.act_food_menu);
			net.addParam("date", dateStr.replace(".", "-"));
			net.addParam("kid", MainContext.getCurrentStudent().S_K_id);
			net.addParam("access_token", MainContext.getAccessToken());
			net.doGet(new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					List<FoodMenu> list = null;
					if ("success".equalsIgnoreCase(response.status)) {
						// If one of the three keys is missing, the exception skips the remaining
						// reads, so later fields keep their old values while the list still
						// updates below.
						try {
							preStr = response.tojSONObj().getString("previous");
							nextStr = response.tojSONObj().getString("next");
							dateStr = response.tojSONObj().getString("date");
							ViewUtil.bindView(txt, dateStr);
						} catch (JSONException e) {

							e.printStackTrace();
						}
						 list = JSON.parseArray(response.data,
						 FoodMenu.class);
						// Clearing first makes the new day's menu replace the old one instead of
						// being appended to it.
						beanAdapter.clear();
						beanAdapter.addAll(list);
						listView.setAdapter(beanAdapter);
						// A null or empty parsed list both lead to the no-menu toast.
						if (list == null || list.size() <= 0) {
							showToast("无食谱数据");
						}
					}
					// Runs for failed statuses too, so the pull header retracts once any response
					// arrives.
					mPtrFrame.refreshComplete();
				}
			});
		}
	}

	public void today() {
		// Uses the dashed format here; updateData's replacement leaves it unchanged, and txt shows
		// it until the response's date overwrites it.
		dateStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
		updateData();
		ViewUtil.bindView(txt, dateStr);
	}

	public void pre() {
		// A null or the literal string "null" from the server means there is no earlier day, so
		// the tap does nothing.
		if (preStr == null || "null".equals(preStr)) {
		} else {
			// The label is not touched here; it changes when the response's date arrives.
			this.dateStr = preStr;
			updateData();
		}
	}

	public void next() {
		if (nextStr == null || "null".equals(nextStr)) {
		} else {
			this.dateStr = nextStr;
			updateData();
		}
	}

	public void changeDate() {
		// The callback shows the chosen date, stores it, updates the label, reloads and closes the
		// popup; cp is assigned before show, so the callback's cp.cancel reaches this popup.
		cp = new CalendarPop(mContext, new CalendarView.OnDateSelected() {

			@Override
			public void dateSelected(CustomDate date) {
				showToast(date.toString());
				dateStr = date.toString();
				txt.setText(dateStr);
				updateData();
				cp.cancel();
			}
		},
				true,
				Config.cook_month);
		cp.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lib_base_header_bar_right:
			// Dismisses any popup still open before building a new one, so only one is shown at a
			// time.
			if (cp != null)
				cp.dismiss();

			cp = new CalendarPop(mContext, new CalendarView.OnDateSelected() {

				@Override
				public void dateSelected(CustomDate date) {
					showToast(date.toString());
					// Unlike changeDate, the label is left for the response to update.
					dateStr = date.toString();
					updateData();
					cp.cancel();
				}
			},
					true,
					Config.cook_month);
			cp.show();
			break;
		}

	}
}
