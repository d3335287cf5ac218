/*
 * Runs the home screen for a parent account: it loads the selected student's data and shows it in
 * a header, a strip of the other students, a notice list, an activity feed and a pager of
 * attendance pages. The feed supports likes, comments and deleting the user's own comments.
 * updateData is the single loader, called from pull-to-refresh, student switches, onResume and
 * refresh(). Its response fills the shared fields huaban, list, version, validation and
 * mAttendanceValidation, then redraws the views. It then runs the chain update() → validation() →
 * startPush(), which checks for an app update first and account permission second. A one-second
 * timer alternates the camera icon.
 */
package com.elnotia.huaban.parent;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotia.huaban.parent.adapter.ActHuabanVpAdapter;
import com.elnotia.huaban.parent.adapter.ActiAdapter;
import com.elnotia.huaban.parent.bean.Acti;
import com.elnotia.huaban.parent.bean.ActiComment;
import com.elnotia.huaban.parent.bean.ActiImg;
import com.elnotia.huaban.parent.bean.Attendance;
import com.elnotia.huaban.parent.bean.AttendanceValidation;
import com.elnotia.huaban.parent.bean.Note;
import com.elnotia.huaban.parent.bean.ResponseHuaban;
import com.elnotia.huaban.parent.bean.ResponseUser;
import com.elnotia.huaban.parent.bean.Student;
import com.elnotia.huaban.parent.bean.Validation;
import com.elnotia.huaban.parent.bean.ValueFixer;
import com.elnotia.huaban.parent.bean.Version;
import com.elnotia.huaban.parent.db.AccountPref;
import com.elnotia.huaban.parent.db.ConfigRefresh;
import com.elnotia.huaban.parent.jpush.JPushHuabanUtil;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.network.download.DownLoadManager;
import com.dm.network.download.DownloadTask;
import com.dm.ui.activity.ActivityStack;
import com.dm.ui.activity.BaseFrgActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.ui.widget.linearlistview.LinearListView;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.DeviceUtil;
import com.dm.utils.FileUtil;
import com.dm.utils.PackageUtil;
import com.dm.utils.UIHelper;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also receives the feed adapter's picture, comment, like and long-press callbacks, and the popup
 * send button's clicks through onClick.
 */
public class ActHuaban extends BaseFrgActivity implements ActiAdapter.CircleOnClickListener, View.OnClickListener {

	BeanAdapter<Note> beanAdapterNote = null;
	/**
	 * Last parsed home response, replaced on each successful updateData.
	 */
	private ResponseHuaban huaban;

	private BeanAdapter<Student> studentsAdapter = null;

	@Inject
	IDialog dialoger;
	@Inject
	ConfigRefresh configRefresh;
	@Inject
	AccountPref accountPref;

	ResponseUser userResponse;
	private String dcid;

	/**
	 * Its image alternates every second, driven by the timer and handler below.
	 */
	@InjectView(id = R.id.to_cams, click = "to_cams")
	ImageView to_cams;

	@InjectView(id = R.id.pic)
	ImageView pic;
	@InjectView(id = R.id.name)
	View name;
	@InjectView(id = R.id.banji)
	View banji;

	@InjectView(id = R.id.temp, click = "to_temp")
	TextView temp;

	@InjectView(id = R.id.note_more, click = "note_more")
	View note;
	@InjectView(id = R.id.rl_note_more, click = "note_more")
	View rl_note_more;

	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout ptr;

	/**
	 * True only while changeStudent runs updateData, so the "fetching" toast appears only for a
	 * user-chosen switch and not for plain refreshes.
	 */
	private boolean flag_photo_click = false;
	@InjectView(id = R.id.tou, click = "tou")
	View tou;

	@InjectView(id = R.id.date)
	View date;

	@InjectView(id = R.id.notelistview)
	LinearListView notelistview;
	@InjectView(id = R.id.hlistview)
	LinearListView hlistview;

	// 活动日期显示
	@InjectView(id = R.id.huodong_date, click = "huodong_date")
	TextView huodong_date;
	@InjectView(id = R.id.rl_huodong_date, click = "huodong_date")
	View rl_huodong_date;

	@InjectView(id = R.id.listview)
	ListView listView;

	@InjectView(id = R.id.scrollview)
	ScrollView scrollview;

	// 界面ViewPager
	@InjectView(id = R.id.huaban_viewpager)
	ViewPager mViewpager;
	// 界面ViewPagerAdapter
	private ActHuabanVpAdapter mActHuabanVpAdapter;

	@InjectView(id = R.id.rl_jiesong_date, click = "jiesong_date")
	View rl_jiesong;

	/**
	 * Prefs are loaded before anything reads currStudentIndex or huabanInterval. isInit is set
	 * last so that the first onResume triggers the initial load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_huaban);

		accountPref.load();
		configRefresh.load();
		MainContext.setCurrentStudentIndex(accountPref.currStudentIndex);
		ptr.setLastUpdateTimeRelateObject(this);
		// A refresh begins only when the content is scrolled to the top; updateData ends the
		// refresh animation on every path.
		ptr.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateData();
			}
		});

		// 定时器
		timer = new Timer();
		// The TimerTask runs off the UI thread, so it only bumps the counter and posts message
		// 100; the handler does the view change. The first tick fires after one second.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				tick_flag++;
				Message msg = new Message();
				msg.what = 100;
				handler.sendMessage(msg);
			}
		}, 1000, 1000);

		studentsAdapter = new BeanAdapter<Student>(getContext(), R.layout.item_huaban_student) {

			@Override
			public void bindView(View itemV, int position, Student jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				ViewUtil.bindView(holder.getView(R.id.txt), jo.S_name);
				ViewUtil.bindView(holder.getView(R.id.pic), jo.S_photo, "round");
			}
		};

		beanAdapterNote = new BeanAdapter<Note>(getContext(), R.layout.item_note_index) {

			@Override
			public void bindView(View itemV, int position, Note jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				ViewUtil.bindView(holder.getView(R.id.note_title), jo.getN_title());
				ViewUtil.bindView(holder.getView(R.id.note_date), jo.getCreated_at());
				ViewUtil.bindView(holder.getView(R.id.note_comment_num), jo.getComment_total());
				Drawable dw = null;
				// N_from codes "0", "1" and "2" choose the source icon; any other value binds a
				// null drawable.
				if ("0".equals(jo.getN_from())) {
					dw = ActHuaban.this.getResources().getDrawable(R.drawable.yuan);
				} else if ("1".equals(jo.getN_from())) {
					dw = ActHuaban.this.getResources().getDrawable(R.drawable.ban);
				} else if ("2".equals(jo.getN_from())) {
					dw = ActHuaban.this.getResources().getDrawable(R.drawable.hua);
				}
				ViewUtil.bindView(holder.getView(R.id.item_note_icon), dw, "round");
			}
		};
		beanAdapterNote.clear();
		notelistview.setAdapter(beanAdapterNote);
		notelistview.setOnItemClickListener(new LinearListView.OnItemClickListener() {

			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id) {
				Note note = beanAdapterNote.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("note", note);
				gotoActivityWithDefaultAnmi(ActNoteDetail.class, bundle);
			}
		});

		// Tapping the comment count opens the same detail screen as the row, with POSITION_KEY 1
		// added.
		beanAdapterNote.setOnInViewClickListener(R.id.note_comment_num, new BeanAdapter.InViewClickListener() {

			@Override
			public void OnClickListener(View parentV, View v, Integer position, Object values) {
				Note note = beanAdapterNote.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("note", note);
				bundle.putInt("POSITION_KEY", 1);
				gotoActivityWithDefaultAnmi(ActNoteDetail.class, bundle);
			}
		});

		hlistview.setAdapter(studentsAdapter);
		hlistview.setOnItemClickListener(new LinearListView.OnItemClickListener() {

			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id) {
				changeStudent(position);
			}
		});
		isInit = true;
	}

	/**
	 * Written by the timer thread and read in the handler; only its parity matters.
	 */
	private int tick_flag = 0;
	private Timer timer;
	/**
	 * Odd ticks show icon_cam_p and even ticks show icon_cam, so tick 1 shows the pressed icon,
	 * tick 2 the normal one, and so on.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 100) {
				if (tick_flag % 2 == 0) {
					to_cams.setImageResource(R.drawable.icon_cam);
				} else {
					to_cams.setImageResource(R.drawable.icon_cam_p);
				}
			}
		}
	};
	private String dateStrPre;
	private String dateStrNext;

	public String getDateStrPre() {
		return dateStrPre;
	}

	public void setDateStrPre(String dateStrPre) {
		this.dateStrPre = dateStrPre;
	}

	public String getDateStrNext() {
		return dateStrNext;
	}

	public void setDateStrNext(String dateStrNext) {
		this.dateStrNext = dateStrNext;
	}

	/**
	 * The index is stored in MainContext and persisted before updateData, so the request carries
	 * the new student's S_id. Because the request is asynchronous, refreshStudentData first shows
	 * the cached student, and it runs again when the response arrives.
	 */
	protected void changeStudent(int position) {
		flag_photo_click = true;
		MainContext.setCurrentStudentIndex(position);
		accountPref.currStudentIndex = position;
		accountPref.commit();
		updateData();
		flag_photo_click = false;
		refreshStudentData();

	}

	/**
	 * Draws the header from MainContext's current student, then rebuilds the student strip from
	 * MainContext's list.
	 */
	private void refreshStudentData() {

		if (MainContext.getCurrentStudent() != null) {
			// With no photo URL, a default image is chosen from S_sex.
			if (DataValidation.isEmpty(MainContext.getCurrentStudent().S_photo)) {
				ViewUtil.bindView(pic,
						ValueFixer.getManOrWomenImg(1, MainContext.getCurrentStudent().S_sex), "round");
			} else {
				ViewUtil.bindView(pic, MainContext.getCurrentStudent().S_photo, "round");
			}
			ViewUtil.bindView(name, MainContext.getCurrentStudent().S_name);

			// S_status "2" adds a withdrawn suffix to the grade and class text.
			if (MainContext.getCurrentStudent().S_status.equals("2")) {
				ViewUtil.bindView(banji, MainContext.getCurrentStudent().grade
						+ MainContext.getCurrentStudent().cls + "(已退园)");
			} else {
				ViewUtil.bindView(banji, MainContext.getCurrentStudent().grade
						+ MainContext.getCurrentStudent().cls);
			}

			// The temperature and its date are shown only when both the temperature object and its
			// degree exist; otherwise the temperature view is hidden.
			if (MainContext.getCurrentStudent().temperature != null
					&& MainContext.getCurrentStudent().temperature.degree != null) {
				ViewUtil.bindView(temp, MainContext.getCurrentStudent().temperature.degree,
						"temperature");
				temp.setTextColor(ValueFixer.getTempratureColor(mContext,
						MainContext.getCurrentStudent().temperature.degree));

				ViewUtil.bindView(date, MainContext.getCurrentStudent().temperature.date);

				temp.setVisibility(View.VISIBLE);
			} else {
				temp.setVisibility(View.GONE);
			}
		}

		studentsAdapter.clear();
		if (MainContext.getStudents() != null) {
			studentsAdapter.addAll(MainContext.getStudents());
		}
		studentsAdapter.notifyDataSetChanged();

		// Hides the strip entry for the current student, so the strip offers only the others.
		if (hlistview.getChildCount() > 0) {
			hlistview.getChildAt(MainContext.getCurrentStudentIndex()).setVisibility(View.GONE);
		}

	}

	/**
	 * Fetches the home data for the current student and fills every section from one response.
	 */
	private void updateData() {

		// With no usable student the session is treated as stale: the user is offered a relogin,
		// and the pull animation is stopped because no request will end it.
		if (MainContext.getStudents() == null || MainContext.getStudents().size() == 0
				|| MainContext.getCurrentStudent() == null) {
			dialoger.showDialog(mContext, "提示", "当前宝宝信息已失效，请重新登录",
					getString(R.string.str_relogin), "", new DialogCallBack() {

						@Override
						public void onClick(int what) {
							if (what == Dialog.BUTTON1)
								reLogin();
						}
					});
			ptr.refreshComplete();
			return;
		}

		DhNet net = new DhNet();
		net.setUrl(Config.act_home);
		net.addParam("sid", MainContext.getCurrentStudent().S_id);
		net.addParam("access_token", MainContext.getAccessToken());
		// The device IMEI is sent as the dcid parameter.
		net.addParam("dcid", DeviceUtil.getIMEI(mContext));

		if (flag_photo_click) {
			showToast("正在为您获取" + MainContext.getCurrentStudent().S_name + "的信息，请稍候...");
		}
		net.doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					huaban = response.modelFromData(ResponseHuaban.class);

					// Overwrites the cached student at the current index with the server copy, so
					// refreshStudentData shows fresh values.
					if (huaban.student != null) {
						MainContext.getStudents().set(MainContext.getCurrentStudentIndex(),
								huaban.student);
					}

					beanAdapterNote.clear();
					beanAdapterNote.addAll(huaban.notice);
					beanAdapterNote.notifyDataSetChanged();

					// 活动列表
					List<Acti> listActi = huaban.activity;
					if (listActi != null && listActi.size() >= 0) {
						ViewUtil.bindView(huodong_date, "更多");
					}

					list.clear();
					if (listActi != null)
						list.addAll(listActi);

					// A new adapter is built over the shared list on each load, and this activity
					// is set as its click listener.
					mAdapter = new ActiAdapter(listView, list, mContext);
					mAdapter.setOnClickLitener(ActHuaban.this);
					listView.setAdapter(mAdapter);

					refreshStudentData();

					// 更新信息
					version = JSONObject.parseObject(response.version, Version.class);
					validation = response.modelFrom(Validation.class, "validation");
					mAttendanceValidation = response.modelFrom(AttendanceValidation.class,
							"attend_vali");
					refreshJiesong(response);
					update();
				} else {
					showToast(getString(R.string.msg_net_error));
				}
				// Runs on success and failure alike, so the pull header always closes.
				ptr.refreshComplete();
			}
		});
	}

	/**
	 * Builds the attendance pages from data.attlist, an array of arrays. Each inner JSON object
	 * becomes an Attendance. The page list is reversed and the pager opens on the last page, so
	 * the server's first group is shown first. Example: [[a],[b],[c]] gives pages [c],[b],[a], and
	 * the pager opens at index 2, which is [a]. Any exception is printed and the previous pager
	 * adapter stays.
	 */
	private void refreshJiesong(Response response) {
		ArrayList<ArrayList<Attendance>> aas = new ArrayList<ArrayList<Attendance>>();
		try {
			ArrayList[] al = response.modelFrom(ArrayList[].class, "data.attlist");
			if (al != null && al.length > 0) {
				for (int i = 0; i < al.length; i++) {
					ArrayList<JSONObject> jos = al[i];
					ArrayList<Attendance> alist = new ArrayList<Attendance>();
					for (int j = 0; j < jos.size(); j++) {
						JSONObject obj = jos.get(j);
						Attendance at = JSON.parseObject(obj.toString(), Attendance.class);
						alist.add(at);
					}
					aas.add(alist);
				}
				Collections.reverse(aas);
			}
			mActHuabanVpAdapter = new ActHuabanVpAdapter(getSupportFragmentManager(), aas,
					mAttendanceValidation.permit);

			mActHuabanVpAdapter.setmOnItemClicked(new ActHuabanVpAdapter.OnItemClicked() {
				@Override
				public void onItemClicked(int pagerPosition, int itemPosition) {
					// Item taps show a notice only when permission is 0; otherwise nothing happens
					// here.
					if (mAttendanceValidation != null && mAttendanceValidation.permit == 0) {
						dialoger.showDialog(mContext, "提示",
								getString(R.string.str_attendance_invalide), "确定", "",
								new DialogCallBack() {

									@Override
									public void onClick(int what) {

									}
								});
					}
				}
			});
			mViewpager.setAdapter(mActHuabanVpAdapter);
			if (aas.size() == 0) {
				mViewpager.setCurrentItem(0);
			} else {
				mViewpager.setCurrentItem(aas.size() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Switches the host to tab 1; this requires the parent activity to be an ActMain.
	 */
	public void note_more() {
		((ActMain) getParent()).setTab(1);
	}

	/**
	 * Opens the attendance date screen only with a nonzero permit; a missing or zero permit shows
	 * the notice instead.
	 */
	public void jiesong_date() {
		if (mAttendanceValidation != null && mAttendanceValidation.permit != 0) {
			gotoActivity(ActAttendanceDate.class, R.anim.slide_right_in, R.anim.slide_left_out);
		} else {
			dialoger.showDialog(mContext, "提示", getString(R.string.str_attendance_invalide), "确定",
					"", new DialogCallBack() {

						@Override
						public void onClick(int what) {

						}
					});
		}
	}

	/**
	 * Passes the first feed item's pub_time, reformatted. If reading or parsing it throws, an
	 * empty date is sent and the screen still opens.
	 */
	public void huodong_date() {
		String dateStr = "";
		try {
			if (list != null && list.size() >= 0) {
				dateStr = DateUtils.formatDate(DateUtils.string2Date(list.get(0).pub_time));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putString("date", dateStr);
		gotoActivityWithDefaultAnmi(ActActivity.class, bundle);
	}

	public void to_cams() {
		gotoActivityWithDefaultAnmi(ActCameras.class);
	}

	/**
	 * Reads the current student's temperature date; the view that triggers this is visible only
	 * when temperature data exists.
	 */
	public void to_temp() {
		Bundle bundle = new Bundle();
		bundle.putString("date", MainContext.getCurrentStudent().temperature.date);
		gotoActivityWithDefaultAnmi(ActHealthTem.class, bundle);
	}

	public void to_student() {
	}

	/**
	 * Feed items behind mAdapter. currIndex and the adapter's positions index into this list.
	 */
	List<Acti> list = new ArrayList<Acti>();
	protected ActiAdapter mAdapter;

	/**
	 * Opens the image viewer with every picture URL of the item, the tapped index and the item's
	 * title; items without pictures do nothing.
	 */
	@Override
	public void onPicClick(int position, int picpostion) {
		ArrayList<ActiImg> pics = list.get(position).pic;
		if (pics != null && pics.size() > 0) {
			String[] imgs = new String[pics.size()];
			for (int i = 0; i < imgs.length; i++)
				imgs[i] = pics.get(i).AP_url;
			Bundle bundle = new Bundle();
			bundle.putStringArray("image_urls", imgs);
			bundle.putInt("image_index", picpostion);
			bundle.putString("title", list.get(position).A_title);
			gotoActivityWithDefaultAnmi(com.meldeto.ActImgWithDotViewer.class, bundle);
		}
	}

	/**
	 * Set by comment, like and long-press, and read again when their responses arrive, so it
	 * always refers to the most recently touched item.
	 */
	private int currIndex = -1;

	/**
	 * Any open popup is dismissed before a new one is shown, so at most one input popup exists.
	 */
	@Override
	public void onCommentClick(int position) {
		currIndex = position;

		if (pop != null) {
			pop.dismiss();
		}
		pop = new Pop();
		pop.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onLikeClick(int position) {
		currIndex = position;
		Acti acti = list.get(position);
		like(acti);
	}

	private boolean isInit = false;

	/**
	 * Only the popup's send button is handled. Empty text shows a toast and sends nothing.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.send: {
			if (DataValidation.isEmpty(etCom.getText().toString())) {
				showToast("请输入评论内容");
				break;
			}
			Acti acti = list.get(currIndex);
			comment(acti, etCom.getText().toString());
			break;
		}
		}
	}

	EditText etCom = null;
	View send = null;

	Pop pop = null;

	/**
	 * A bottom input popup. Its constructor reassigns the activity fields send_v, etCom and send,
	 * so those always point at the newest popup. Focusable lets the EditText take input; the
	 * background drawable together with outside-touchable lets a tap outside dismiss it.
	 */
	class Pop extends PopupWindow {
		public Pop() {
			setBackgroundDrawable(new ColorDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			send_v = LayoutInflater.from(mContext).inflate(R.layout.send_v, null);
			setContentView(send_v);

			etCom = (EditText) send_v.findViewById(R.id.edittext);
			send = send_v.findViewById(R.id.send);
			send.setOnClickListener(ActHuaban.this);
			// Posting defers focus and the keyboard until the view is attached.
			etCom.post(new Runnable() {

				@Override
				public void run() {
					UIHelper.requestFocus(etCom);
					UIHelper.showInputMethodFromView(mContext, etCom);
				}
			});
		}

		/**
		 * Hides the keyboard as well, so it does not stay open after the popup closes.
		 */
		@Override
		public void dismiss() {
			super.dismiss();
			UIHelper.hideSoftInputFromWindow(send_v);
		}
	}

	View send_v;

	/**
	 * Sends a like without any local toggle; the server's data.comment.like_list string is handed
	 * to the adapter. Nothing is sent if the item, user or student is missing.
	 */
	private void like(Acti acti) {
		if (acti == null || MainContext.getCurrentUser() == null
				|| MainContext.getCurrentStudent() == null)
			return;
		DhNet net = new DhNet();
		net.setUrl(Config.act_like);
		net.addParam("aid", acti.A_id);
		net.addParam("sid", MainContext.getCurrentStudent().S_id);

		net.addParam("pid", MainContext.getCurrentUser().getP_id());
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					String data = response.data;
					JSONObject jo = JSONObject.parseObject(data);
					String comment = jo.getString("comment");
					JSONObject jo1 = JSONObject.parseObject(comment);
					String likelist = jo1.getString("like_list");
					// The adapter's mode argument is 2 for like results, 1 for the comment list
					// and 3 for deleting one comment.
					mAdapter.updateView(likelist, null, currIndex, 2, 0);
				}
			}
		});
	}

	/**
	 * On success the adapter gets the server's full comment list for the item. The keyboard and
	 * popup content are hidden whether or not the request succeeded.
	 */
	private void comment(Acti acti, String value) {
		if (acti == null)
			return;

		DhNet net = new DhNet();
		net.setUrl(Config.act_pubcomment);
		net.addParam("aid", acti.A_id);
		net.addParam("sid", MainContext.getCurrentStudent().S_id);
		net.addParam("content", value);
		net.addParam("pid", MainContext.getCurrentUser().getP_id());
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					showToast("评论成功");
					List<ActiComment> comments = response.listFrom(ActiComment.class,
							"data.comment.comment_list");
					mAdapter.updateView(null, comments, currIndex, 1, 0);
				}

				UIHelper.hideSoftInputFromWindow(send_v);
				send_v.setVisibility(View.GONE);
			}
		});
	}

	public void tou() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("student", MainContext.getCurrentStudent());
		gotoActivityWithDefaultAnmi(ActUserBaby.class, bundle);
	}

	// ---------------------------------------------上下文菜单

	private static final int ITEM1 = Menu.FIRST;
	private int currComPosition;

	/**
	 * Stores the item and comment positions, then registers the list for a context menu.
	 * onCreateContextMenu and cancelComment read these positions.
	 */
	@Override
	public void onCommentLongClick(ListView view, int clickPosition, int compPostion) {
		currIndex = clickPosition;
		currComPosition = compPostion;
		registerForContextMenu(view);
	}

	/**
	 * Adds the delete entry only when the current user wrote the comment; otherwise the menu has
	 * no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Acti acti = list.get(currIndex);
		List<ActiComment> coms = acti.comment.comment_list;
		ActiComment com = coms.get(currComPosition);
		if (MainContext.getCurrentUser().P_id.equals(com.AC_P_id)) {
			menu.add(0, ITEM1, 0, "删除此评论");
		}
	}

	/**
	 * Returns true for every item, so every selection counts as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM1:
			cancelComment();
			break;
		}
		return true;
	}

	/**
	 * Deletes the remembered comment on the server; the row is removed locally only after success.
	 */
	private void cancelComment() {
		Acti acti = list.get(currIndex);
		List<ActiComment> coms = acti.comment.comment_list;
		ActiComment com = coms.get(currComPosition);
		if (com == null)
			return;
		DhNet net = new DhNet();
		net.setUrl(Config.act_comment_cancel);
		net.addParam("acid", com.AC_id);
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					mAdapter.updateView(null, null, currIndex, 3, currComPosition);
					showToast("评论已删除");
				}
			}
		});
	}

	// --------------------------------------------版本更新
	private Version version;
	private Validation validation;
	private AttendanceValidation mAttendanceValidation;
	private boolean isdownloading = false;

	/**
	 * A permit above 0 starts push. Otherwise an uncancelable dialog either logs out fully,
	 * clearing prefs and exiting the activity stack, or switches to the next student in the strip.
	 * Example: with 3 students and current index 2, (2+1)%3 picks student 0.
	 */
	private void validation() {
		if (validation == null) {
			showToast("未能获取账户有效期，请稍后再试");
		} else {
			int flag = validation.permit;
			if (flag > 0) {
				// 开启push
				startPush();
			} else {
				// 平台无权限 退出登录
				String changeBabyStr = "";
				// The second button gets a label only when the student list is not empty.
				if (MainContext.getStudents().size() > 0) {
					changeBabyStr = "切换宝宝";
				}

				dialoger.showDialogNoCancel(mContext, MainContext.getCurrentStudent().S_name
						+ "帐号已过期", getString(R.string.str_pingtai_permit), "重新登录",
						changeBabyStr, new DialogCallBack() {

							@Override
							public void onClick(int what) {
								if (what == Dialog.BUTTON1) {
									Intent intent = new Intent();
									intent.setClass(mContext, ActLogin.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									accountPref.clearAll();
									accountPref.commit();
									ActHuaban.this.finish();
									ActivityStack.getInstanse().exit(mContext);
								} else {
									// in order to switch student 
									hlistview.performItemClick(
											hlistview.getChildAt((MainContext.getCurrentStudentIndex() + 1)
													% MainContext.getStudents().size()),
											(MainContext.getCurrentStudentIndex() + 1)
													% MainContext.getStudents().size(),
											(MainContext.getCurrentStudentIndex() + 1)
													% MainContext.getStudents().size());
								}
							}
						});
			}
		}
	}

	/**
	 * Opens login, clearing activities above it, wipes stored account data, then exits the
	 * activity stack.
	 */
	private void reLogin() {
		Intent intent = new Intent();
		intent.setClass(mContext, ActLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		accountPref.clearAll();
		finish();
		ActivityStack.getInstanse().exit(mContext);
	}

	/**
	 * Runs after each successful load. A missing version finishes the activity. A forced update
	 * can only be accepted or leads to finish. An optional update, if declined, moves on to
	 * validation(), as does an up-to-date app. The isdownloading check stops the dialog from
	 * appearing again during a download.
	 */
	private void update() {
		if (version == null) {
			showToast("未能获取版本信息");
			finish();
			return;
		}
		final String V_code = version.V_code;
		final String V_name = version.V_name;
		final String downloadUrl = version.V_downloadUrl;
		final String V_Forcedupdate = version.V_Forcedupdate;// 1:强制更新

		final String msg = version.V_Updatememo;
		int status = PackageUtil.getAPKState(getPackageManager(), getPackageName(), 0, V_code, 3);

		if (status == PackageUtil.INSTALLED_UPDATE) {// 可更新

			if ("1".equals(V_Forcedupdate)) {// 强制更新

				if (isdownloading)
					return;
				dialoger.showDialogNoCancel(mContext, "提示", msg, "确定", "取消", new DialogCallBack() {

					@Override
					public void onClick(int what) {
						if (what == Dialog.BUTTON1) {
							if (DataValidation.isEmpty(downloadUrl)) {
								showToast("无法读取下载地址,请稍后再试");
								return;
							}
							// File name built from the server values, e.g. V_name "2.1" and V_code
							// "21" give "_2.121.apk".
							downloadApk(downloadUrl, "_" + V_name + V_code + ".apk");
						} else {
							showToast("取消更新");
							finish();
						}
					}
				});

			} else {

				if (isdownloading)
					return;
				// 非强制更新
				dialoger.showDialog(mContext, "提示", msg, "确定", "取消", new DialogCallBack() {

					@Override
					public void onClick(int what) {
						if (what == Dialog.BUTTON1) {
							if (DataValidation.isEmpty(downloadUrl)) {
								showToast("无法读取下载地址,请稍后再试");
								return;
							}
							downloadApk(downloadUrl, "_" + V_name + V_code + ".apk");
						} else {
							showToast("取消更新");
							validation();
						}
					}
				});
			}
		} else {
			validation();
		}
	}

	/**
	 * Registers with JPush: the tag set holds only the account's mobile number and the alias is
	 * null. Sound and vibration follow the stored preferences.
	 */
	private void startPush() {
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		JPushHuabanUtil.resumePush(getApplicationContext());

		// 清除所有notification
		JPushHuabanUtil.clearAllNotifications(this);

		Set<String> ss = new HashSet<String>();
		ss.add(accountPref.mobile);
		JPushInterface.setAliasAndTags(getApplicationContext(), null, ss, null);
		JPushHuabanUtil.setNotifactionType(mContext, accountPref.sound, accountPref.vibrator);
	}

	/**
	 * The file name comes from server values, so the resolved path is checked first; a name
	 * holding segments such as ../ that leave FileUtil's directory is refused before isdownloading
	 * is set. Callbacks are registered under this class's name, the same key used for the
	 * download.
	 */
	private void downloadApk(String url, String fileName) {
		File dir = FileUtil.getDir();
		String path = dir.getAbsolutePath();
		if (!isInsideDir(dir, new File(path + "/" + fileName))) {
			showToast("无法读取下载地址,请稍后再试");
			return;
		}
		isdownloading = true;

		final String absPath = path + "/" + fileName;

		final ProgressDialog pd = dialoger.showProgressDialog(mContext, "",
				"新版本下载中", false);
		DownLoadManager dm = new DownLoadManager();
		dm.regeisterCallBack(getClass().getName(), new DownLoadManager.DownLoadCallBack() {

			@Override
			public void onStop(DownloadTask task) {
				pd.dismiss();
				isdownloading = false;
			}

			@Override
			public void onPersent(DownloadTask task, float percent) {
				// Percent is scaled by 100 and truncated, e.g. 0.375 shows 37%.
				pd.setMessage("请稍候，正在下载  " + (int) (percent * 100) + "%");

			}

			@Override
			public void onEnd(DownloadTask task) {
				pd.dismiss();
				PackageUtil.install(mContext, new File(absPath));
				// update() runs again once the download finishes; with isdownloading now false it
				// can show the dialog or validate again.
				isdownloading = false;

				update();

			}
		});

		dm.download(getClass().getName(), url, null, path + "/" + fileName);

	}

	/**
	 * Canonical paths resolve ".." and links. Adding the separator keeps a sibling that shares the
	 * prefix, such as /a/dl2/x against base /a/dl, from counting as inside. A resolution error
	 * counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("BaseFrgActivity", "onRestart called.");
	}

	/**
	 * The first resume after onCreate always loads. After that, a load happens only when the pause
	 * timestamp is set and more than 5 whole minutes have passed: 360 seconds gives 6 and
	 * refreshes, 300 gives 5 and does not. A timestamp of 0 never refreshes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		boolean isRefresh = false;

		if (isInit) {
			isRefresh = true;
			isInit = false;
		} else {
			long old = configRefresh.huabanInterval;
			if (old == 0) {
				isRefresh = false;
			} else {
				Date huabanRefresh = new Date(old);
				if (DateUtils.intervalSeconds(new Date(), huabanRefresh) / 60 > 5) {
					isRefresh = true;
				} else {
					isRefresh = false;
				}
			}
		}

		// 从其他页面返回后，如果距上次刷新超过5分钟，则刷新
		if (isRefresh) {
			updateData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("BaseFrgActivity", "onPause called.");
		// Pause time that onResume compares against.
		configRefresh.huabanInterval = new Date().getTime();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("BaseFrgActivity", "onStop called.");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so it no longer posts messages to this activity's handler.
		timer.cancel();
		Log.i("BaseFrgActivity", "onDestory called.");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("BaseFrgActivity", "onSaveInstanceState called. put param: ");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("BaseFrgActivity", "onRestoreInstanceState called. get param: ");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Public entry to reload everything via updateData.
	 */
	public void refresh() {
		updateData();
	}
}
