/*
 * Shows one day's pickup and drop-off records for a student in a grid, fetched from the server by
 * date and student id. The date lives in dateStr, and every route that changes it ends in
 * updateData: the previous, next and today buttons, the calendar popup, pull-to-refresh and
 * onResume. A successful reply is kept in resp, and its previous and next dates drive the arrow
 * buttons. Tapping a photo record opens a full-screen viewer over all photo URLs of the day.
 */
package com.elnotia.huaban.parent;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotia.huaban.parent.bean.AttendanceRecord;
import com.elnotia.huaban.parent.bean.ResponseAttendanceRecord;
import com.elnotia.huaban.parent.bean.Student;
import com.elnotia.huaban.parent.calendar.CalendarView;
import com.elnotia.huaban.parent.calendar.CustomDate;
import com.elnotia.huaban.parent.views.CalendarPop;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.ViewUtil;
import com.meldeto.ActImgWithDotViewer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 接送记录
 */
public class ActAttendanceDate extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout mPtrFrame;
	@InjectView(id = R.id.gridview, itemClick = "onItemClick")
	GridView gridview;
	@InjectView(id = R.id.pre, click = "pre")
	View pre;
	@InjectView(id = R.id.next, click = "next")
	View next;
	@InjectView(id = R.id.txt, click = "txt")
	TextView txt;
	@InjectView(id = R.id.today, click = "today")
	TextView today;
	@InjectView(id = R.id.bar_txt)
	TextView bar_txt;

	@InjectView(id = R.id.nodata)
	TextView nodata;
	
	/**
	 * Records from the last successful load; cleared when a new date is picked from the calendar.
	 */
	List<AttendanceRecord> list; 
	/**
	 * Last successful response; pre() and next() read its neighbouring dates, so they do nothing
	 * until one load has succeeded.
	 */
	ResponseAttendanceRecord resp;
	/**
	 * Date shown and sent as the "date" query parameter, expected in dash-separated form so
	 * changeDateStr can turn it into the label.
	 */
	private String dateStr = "";
	BeanAdapter<AttendanceRecord> beanAdapter = null;
	CalendarPop cp = null;
	/**
	 * Student ids passed in by the caller, used by updateData to choose which student id to send.
	 */
	private String[] sids;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_attendance_date);
		setHeaderTitle("接送实况");
		
		ImageView img = new ImageView(mContext);
		img.setImageResource(R.drawable.calendar);
		mTitleHeaderBar.setCustomizedRightView(img);
		mTitleHeaderBar.getRightViewContainer().setOnClickListener(this);
		
		// A missing or empty "date" extra falls back to today's date.
		dateStr = getIntent().getStringExtra("date");
		sids = getIntent().getStringArrayExtra("sids");
		if(DataValidation.isEmpty(dateStr)){
			dateStr=DateUtils.getNowDate();
		}
		// 显示日期
		txt.setText(changeDateStr(dateStr));

		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// Pull-to-refresh reloads the current date and is only allowed while the grid can't scroll
		// further up.
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridview, header);
			}
		});

		// Grid cells show either a thumbnail or, for photo-less records, a text block in the same
		// slot.
		beanAdapter = new BeanAdapter<AttendanceRecord>(getContext(), R.layout.item_attendance_date) {
			@Override
			public void bindView(View itemV, int position, AttendanceRecord jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);

				TextView txtNopicIn = holder.getView(R.id.nopic);
				TextView time = holder.getView(R.id.time);
				ImageView pic = holder.getView(R.id.pic);
				ViewUtil.bindView(time, jo.time);
				// Tag "0" is a record without a photo: up to two text lines are shown in place of
				// the image. No text leaves the label empty.
				if("0".equals(jo.tag)){
					pic.setVisibility(View.GONE);
					txtNopicIn.setVisibility(View.VISIBLE);
					txtNopicIn.setText("");
					if (jo.text != null) {
						if (jo.text.length == 1) {
							txtNopicIn.setText(jo.text[0]);
						} else if (jo.text.length >= 2) {
							txtNopicIn.setText(jo.text[0]+"\n"+jo.text[1]);
						}
					}
				}else{
					pic.setVisibility(View.VISIBLE);
					txtNopicIn.setVisibility(View.GONE);
					ViewUtil.bindView(pic, jo.url_small,"defalut");
				}
			}
		};
		beanAdapter.clear();
		gridview.setAdapter(beanAdapter);
		
	}

	/**
	 * Turns yyyy-MM-dd into yyyy.MM.dd by replacing every dash; null or a string without a dash
	 * gives an empty label.
	 */
	private String changeDateStr(String dateStr) {
		String txt = "";
		if(dateStr!=null&&dateStr.contains("-")) {
			txt = dateStr.replaceAll("-", ".");
		}
		return txt;
	}

	/**
	 * Builds a GET with date, student id and access token and shows a progress message while it
	 * runs. On success, a null attendance list swaps the grid for the no-data view; otherwise the
	 * adapter contents are replaced. A server-sent date overrides the label. refreshComplete runs
	 * whatever the status, so the pull indicator always stops.
	 */
	private void updateData() {
		String sid = MainContext.getCurrentStudent().S_id;
		if(sids!=null ){
			for(int i = 0; i < sids.length; i++) {
				if(sid.equals(sids[i])) {
					break;
				} else {
					for(int j = 0; j < MainContext.getStudents().size(); j++) {
						Student st = MainContext.getStudents().get(j);
						sid = st.S_id;
						if(sid.equals(sids[i])) {
							break;
						}
					}
				}
			}
		}
		DhNet net = new DhNet();
		net.setUrl(Config.act_attendance_date);
		net.addParam("date",dateStr);
		net.addParam("sid", sid);
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(true,"数据更新中...", new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					resp = response.modelFromData(ResponseAttendanceRecord.class);

					list = resp.attendance;
					if (list == null) {
						gridview.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
					} else {
						gridview.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						beanAdapter.clear();
						beanAdapter.addAll(list);
						beanAdapter.notifyDataSetChanged();
					}
					
					if(resp.date!=null){
						txt.setText(resp.date);
					}
					bar_txt.setText(resp.attend_notice);
				}
				mPtrFrame.refreshComplete();
			}
		});
	}

	/**
	 * Opens the viewer on the tapped photo. URLs of tag "1" records are gathered in list order,
	 * null and "null" entries are dropped, and the tapped URL's index in that compacted array
	 * becomes the start index. Example: records tagged 0, 1, 1 with the third tapped give [null,
	 * a, b], then [a, b], and start index 1.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 图片进入大图展示
		AttendanceRecord item = beanAdapter.getTItem(position);
		if (item.url != null && !"null".equalsIgnoreCase(item.url)) {
			List<AttendanceRecord> list = beanAdapter.getValues();

			if (list != null && list.size() > 0) {
				String[] urls = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					if(list.get(i).tag.equals("1")){
						urls[i] = list.get(i).url;
					}
				}

				List<String> tmp = new ArrayList<String>();
				for (int i = 0; i < urls.length; i++) {
					if (urls[i] != null && !"null".equalsIgnoreCase(urls[i])) {
						tmp.add(urls[i]);
					}
				}
				urls = tmp.toArray(new String[] {});
				for (int i = 0; i < urls.length; i++) {
					if (item.url.equalsIgnoreCase(urls[i])) {
						position = i;
					}
				}

				if(item.tag.equals("1")){
					Bundle bundle = new Bundle();
					bundle.putInt("image_index", position);
					bundle.putStringArray("image_urls", urls);
					gotoActivityWithDefaultAnmi(ActImgWithDotViewer.class, bundle);
				}
				
			}
		}

	}

	/**
	 * The header calendar icon opens a date popup, dismissing any popup already open; picking a
	 * date reloads and relabels.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt:
		case R.id.lib_base_header_bar_right:
			if(cp!=null){
				cp.dismiss();
			}
			cp = new CalendarPop(mContext, new CalendarView.OnDateSelected() {

				@Override
				public void dateSelected(CustomDate date) {
					showToast(date.toString());
					dateStr = date.toString();
					if(list!=null){
						list.clear();
					}
					updateData();
					txt.setText(changeDateStr(dateStr));
					cp.cancel();
				}
			}, true,Config.act_attendance);
			cp.show();
			break;
		}

	}
	/**
	 * Jumps to today's date in the dash form updateData sends.
	 */
	public void today() {
		dateStr = DateUtils.formatDate(new Date(),"yyyy-MM-dd");
		updateData();
		txt.setText(changeDateStr(dateStr));
	}

	/**
	 * Moves to the server-supplied previous date; a missing response or empty date leaves the
	 * screen unchanged.
	 */
	public void pre() {
		if (resp != null) {
			if (!DataValidation.isEmpty(resp.previous)) {
				dateStr = resp.previous;
				updateData();
				txt.setText(changeDateStr(dateStr));
			}
		}

	}

	/**
	 * Moves to the server-supplied next date under the same conditions as pre().
	 */
	public void next() {
		if (resp != null) {
			if (!DataValidation.isEmpty(resp.next)) {
				dateStr = resp.next;
				updateData();
				txt.setText(changeDateStr(dateStr));
			}
		}

	}
	
	/**
	 * Tapping the date label opens the same calendar popup as the header icon.
	 */
	public void txt() {
		if(cp!=null){
			cp.dismiss();
		}
		cp = new CalendarPop(mContext, new CalendarView.OnDateSelected() {

			@Override
			public void dateSelected(CustomDate date) {
				showToast(date.toString());
				String now  = DateUtils.getNowDate();
				if(now.equalsIgnoreCase(date.toStandardString())){
					dateStr = "";
				}else{
					dateStr = date.toString();
				}
				dateStr = date.toString();
				if(list!=null){
					list.clear();
				}
				updateData();
				txt.setText(changeDateStr(dateStr));
				cp.cancel();
			}
		}, true,Config.act_attendance);
		cp.show();
	}
	
	/**
	 * The first load happens here, since onCreate never calls updateData; returning to the screen
	 * also reloads.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateData();
	}

}
