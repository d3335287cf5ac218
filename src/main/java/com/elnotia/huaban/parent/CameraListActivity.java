/*
 * Lists the cameras a parent may watch and opens the matching player when one is tapped. onCreate
 * reads psid, pid and pname from the "login" preferences and calls getData, which builds one map
 * per camera on a new thread from a fixed sample JSON and hands the list to the handler with what
 * 1. The handler binds the maps to a GridView through a SimpleAdapter, switches between the grid
 * and the no-data text, and sets a click listener. A tap opens ActCameraSDK for type "3" items
 * that have a key, or ActCameraMedia with cmurl2 for type "2" items. onResume refreshes the time
 * fields from the GMT+8 clock and keeps the screen in portrait.
 */
package com.elnotia.huaban.parent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.ui.activity.BaseActivity;
import com.elnotia.huaban.parent.bean.Camera;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 摄像头列表 */
@SuppressLint("SimpleDateFormat")
public class CameraListActivity extends BaseActivity {


	protected static final String TAG = "CameraListActivity";


	/**
	 * Read from the "login" preferences in onCreate; an empty string when the key is absent.
	 */
	private String psid;


	private String pid;


	private String pname;
	/**
	 * 时间变量定义
	 */

	// 年份
	private int year = 2015;
	// 月份
	private int month = 1;
	// 天
	private int day = 1;
	// 小时
	private int hour = 6;
	/**
	 * These defaults hold only until onResume overwrites them with the current time.
	 */
	private int minute = 30;
	private int sec = 25;
	// 当前时间的分钟总数
	private int currenttime = hour * 60 + minute;
	/**
	 * 抓取服务器相应数据变量
	 */
	private List<? extends Map<String, ?>> listItems;

	/**
	 * Rebuilt from listItems on every what-1 message.
	 */
	private SimpleAdapter adapter;


	private GridView lv_camerastudent;


	private TextView tv_nodata;


	/**
	 * Checked on each tap: when false, a toast is shown and no player opens.
	 */
	private boolean watchright = true;

	@SuppressWarnings("deprecation")
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camerastudentlist);


		lv_camerastudent = (GridView) findViewById(R.id.lv_camerastudent);

		SharedPreferences settings = getSharedPreferences("login",
				MODE_PRIVATE);
		psid = settings.getString("psid", "");
		pid = settings.getString("pid", "");
		pname = settings.getString("pname", "");


		tv_nodata = (TextView) findViewById(R.id.tv_nodata);

		// Called once per activity creation, not on resume, so the list is not reloaded when the
		// screen returns.
		getData();

	}

	@Override
	protected void onResume() {
		// 取得东八区的当前时间
		Time t = new Time("GMT+8");
		t.setToNow();
		year = t.year;
		month = t.month;
		day = t.monthDay;
		minute = t.minute;
		hour = t.hour;   // 24小时制
		sec = t.second;
		// Minutes since midnight, e.g. 14:05 gives 14 * 60 + 5 = 845.
		currenttime = hour * 60 + minute;

		// 固定为竖屏
		int flag = getRequestedOrientation();
		// Only switches to portrait when another orientation is currently requested.
		if(flag != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();

	}


	private void getData() {
		// Parsing runs off the main thread; the result reaches the views only through the handler
		// message.
		new Thread(new Runnable() {

			private ArrayList<HashMap<String, Object>> listItem;


			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("request_flag", "getcamerastudent");
				params.put("psid", psid);
				params.put("pid", pid);
				try {
					// 固定的示例数据
					String sampleJson = "{'result':true,'camerastudent':[{'CS_CM_ID':'9','CS_EndDate':'2015-07-08','CS_ID':'573','CS_Isshow':'1','CS_ShengxiaoDate':'2015-06-08','cm_key':'CAMERA_KEY_1','cm_name':'户外一区','cm_time':'2014-08-27 15:42:20.53','cm_type':'2','cm_url':'rtmp://203.0.113.10/live/huwai','cm_url2':'http://203.0.113.10/live/huwai.m3u8','cm_watchTime':'8:10-16:00'},{'CS_CM_ID':'11','CS_EndDate':'2015-07-08','CS_ID':'574','CS_Isshow':'1','CS_ShengxiaoDate':'2015-06-08','cm_key':'CAMERA_KEY_2','cm_name':'三楼前厅','cm_time':'2014-08-27 15:43:23.31','cm_type':'2','cm_url':'rtmp://203.0.113.10/live/slqt','cm_url2':'http://203.0.113.10/live/slqt.m3u8','cm_watchTime':'8:10-16:00'},{'CS_CM_ID':'12','CS_EndDate':'2015-07-08','CS_ID':'572','CS_Isshow':'1','CS_ShengxiaoDate':'2015-06-08','cm_key':'CAMERA_KEY_3','cm_name':'户外二区','cm_time':'2014-08-27 15:43:47.717','cm_type':'3','cm_url':'rtmp://203.0.113.10/live/huwai2','cm_url2':'http://203.0.113.10/live/huwai2.m3u8','cm_watchTime':'8:10-16:00'},{'CS_CM_ID':'20','CS_EndDate':'2015-07-08','CS_ID':'575','CS_Isshow':'1','CS_ShengxiaoDate':'2015-06-08','cm_key':'CAMERA_KEY_4','cm_name':'艺术中心','cm_time':'2014-08-27 15:47:07.903','cm_type':'3','cm_url':'rtmp://203.0.113.10/live/xizhen_yishu','cm_url2':'http://203.0.113.10/live/xizhen_yishu.m3u8','cm_watchTime':'8:10-16:00'},{'CS_CM_ID':'22','CS_EndDate':'2015-08-10','CS_ID':'571','CS_Isshow':'1','CS_ShengxiaoDate':'2015-06-08','cm_key':'CAMERA_KEY_5','cm_name':'乐乐班','cm_time':'2015-05-04 15:40:45.057','cm_type':'3','cm_url':'rtmp://203.0.113.10/live/xizhen_lele','cm_url2':'http://203.0.113.10/live/xizhen_lele.m3u8','cm_watchTime':'8:10-9:10&11:00-14:00'}]}";
					JSONObject jsonObject;
					jsonObject = new JSONObject(sampleJson);
					// When result is false no message is sent, so the grid keeps its empty state;
					// a JSONException likewise sends nothing.
					boolean result = jsonObject.getBoolean("result");
					listItem = new ArrayList<HashMap<String, Object>>();

					if (result) {
						String camerastudentArray = jsonObject.get("camerastudent")
								.toString();

						JSONArray arr = new JSONArray(camerastudentArray);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp = (JSONObject) arr.get(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							// CS_ID is concatenated with "" so it is always stored as a String;
							// the other values are stored as get returns them. Each key matches an
							// entry in the adapter's key array.
							map.put("csid", temp.get("CS_ID") + "");
							map.put("cscmid", temp.get("CS_CM_ID"));
							map.put("cmname", temp.get("cm_name"));
							map.put("cmurl", temp.get("cm_url"));
							map.put("cmurl2", temp.get("cm_url2"));
							map.put("cmtime", temp.get("cm_time"));
							map.put("cmwatchtime", temp.get("cm_watchTime"));
							map.put("cmtype", temp.get("cm_type"));
							map.put("csshengxiaodate", temp.get("CS_ShengxiaoDate"));
							map.put("csenddate", temp.get("CS_EndDate"));
							map.put("csisshow", temp.get("CS_Isshow"));
							map.put("cmkey", temp.get("cm_key"));


							listItem.add(map);
						}

						// what 1 is the only code the handler acts on.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = listItem;
						handler.sendMessage(msg);


					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();


	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {

			// Assigned from msg.obj for every message, before the what code is checked.
			listItems = (List<? extends Map<String, ?>>) msg.obj;
			switch (msg.what) {
			case 1:
				if (listItems != null) {
					// Keys and view ids pair by position, so "csid" fills R.id.csid, "cmname"
					// fills R.id.cmname, and so on for all twelve.
					adapter = new SimpleAdapter(CameraListActivity.this, listItems,
							R.layout.camerastudent_list_item, new String[]{
							"csid", "cscmid", "cmname", "cmurl", "cmurl2", "cmtime",
							"cmwatchtime", "cmtype", "csshengxiaodate",
							"csenddate", "csisshow", "cmkey"}, new int[]{
							R.id.csid, R.id.cscmid, R.id.cmname, R.id.cmurl,
							R.id.cmurl2, R.id.cmtime, R.id.cmwatchTime,
							R.id.cmtype, R.id.csshengxiaodate, R.id.csenddate,
							R.id.csisshow, R.id.cmkey});
				}

				// Runs even when listItems is null, which would throw here.
				if (listItems.size() == 0) {
					// An empty list hides the grid and shows the no-data text instead.
					lv_camerastudent.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
				} else {

					lv_camerastudent.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
				}

				// 添加并且显示

				if (lv_camerastudent != null && adapter != null) {
					lv_camerastudent.setAdapter(adapter);
					// 添加点击
					lv_camerastudent
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@SuppressWarnings({"deprecation", "unchecked"})
								@Override
								public void onItemClick(AdapterView<?> parent,
										final View view, int position, long id) {


									// The item is one map built in getData; each value is
									// concatenated with "", so a missing key reads as "null".
									HashMap<String, Object> item = (HashMap<String, Object>) parent
											.getItemAtPosition(position);
									// 所有值的获取
									String cmkey = item.get("cmkey") + "";
									String cmtype = item.get("cmtype") + "";
									String cmurl = item.get("cmurl") + "";
									String cmurl2 = item.get("cmurl2") + "";
									String cmwatchtime = item.get("cmwatchtime")
											+ "";
									String csenddate = item.get("csenddate") + "";

									// 解析课程结束日期与当前日期
									SimpleDateFormat sDateFormat = new SimpleDateFormat(
											"yyyy-MM-dd");
									// Today is formatted and parsed back so that c2 holds midnight
									// of the current day, in the same form as the end date; a
									// parse error is only printed and leaves that calendar at the
									// current moment.
									String currentdate = sDateFormat
											.format(new Date());
									DateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd");
									Calendar c1 = Calendar.getInstance();
									Calendar c2 = Calendar.getInstance();
									try {
										c1.setTime(df.parse(csenddate));
										c2.setTime(df.parse(currentdate));
									} catch (ParseException e) {
										System.err.println("格式不正确");
									}
									c1.compareTo(c2);

									Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
									c.setTimeInMillis(System.currentTimeMillis()); // 当前时间的毫秒值

									// Recomputed at tap time in GMT+8, e.g. 9:15 gives 555.
									currenttime = c.get(c.HOUR_OF_DAY) * 60
											+ c.get(Calendar.MINUTE);

									// 没有设置观看时间时允许观看
									if (!cmwatchtime.contains("&")
											&& !cmwatchtime.contains("-")) {
										// Only a watch time that is empty and has neither "&" nor
										// "-" sets the flag; a range such as "8:10-16:00" leaves
										// it as it was.
										if (cmwatchtime.equals("")) {
											watchright = true;
										}
									}
									if (watchright == false) {
										Toast.makeText(CameraListActivity.this,
												"非有效观看时间",
												Toast.LENGTH_SHORT).show();
									} else {


										// Type "3" with a non-empty key goes to ActCameraSDK with
										// the key and a Camera bean holding name and key.
										if (!cmkey.equals("")
												&& cmtype.equals("3")) {


											Intent intent = new Intent(CameraListActivity.this, ActCameraSDK.class);
											intent.putExtra("key", item.get("cmkey")+"");
											Camera cam = new Camera();
											cam.CM_name = item.get("cmname") + "";
											cam.CM_key = cmkey;
											intent.putExtra("data", cam);
											Log.e(TAG, "key======" + item.get("cmkey"));
											startActivity(intent);

										}

										// Type "2" needs a non-empty cmurl2; the watch-time string
										// and that URL are passed to ActCameraMedia.
										if (cmtype.equals("2")) {
											if (cmurl2.equals("")) {
												Toast.makeText(
														CameraListActivity.this,
														"观看地址无效",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Intent intent = new Intent(
														CameraListActivity.this,
														ActCameraMedia.class);
												intent.putExtra(
														"cmwatchtimeString",
														cmwatchtime);
												intent.putExtra(
														"video_path", cmurl2);
												startActivity(intent);
											}
										}
									}
								}
							});
				}
				break;
			default:
				break;
			}
			// Runs after every message, whatever its what code.
			adapter.notifyDataSetChanged();
		}

	};

}
