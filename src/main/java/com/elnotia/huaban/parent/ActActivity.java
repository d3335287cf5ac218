/*
 * Shows the current student's class activities as a paged list and lets the parent like them,
 * comment on them, delete their own comments and open the photos. updateData fetches pages into
 * the shared list that the adapter renders. pager holds the next page to request and total holds
 * the last page the server reports. Every full reload sets pager to 1 and clears the list first.
 * currIndex and currComPosition record which activity and comment a click targeted until the
 * network reply arrives, and currIndex then goes back to -1.
 */
package com.elnotia.huaban.parent;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.elnotia.huaban.parent.adapter.ActiAdapter;
import com.elnotia.huaban.parent.bean.Acti;
import com.elnotia.huaban.parent.bean.ActiComment;
import com.elnotia.huaban.parent.bean.ActiImg;
import com.elnotia.huaban.parent.bean.ActiListResponse;
import com.elnotia.huaban.parent.bean.Student;
import com.elnotia.huaban.parent.calendar.CalendarView;
import com.elnotia.huaban.parent.calendar.CustomDate;
import com.elnotia.huaban.parent.db.ConfigRefresh;
import com.elnotia.huaban.parent.views.CalendarPop;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.logger.Logger;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.widget.pagerlistview.PagingListView;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.UIHelper;
import com.meldeto.ActImgWithDotViewer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActActivity extends BaseActivity implements ActiAdapter.CircleOnClickListener, View.OnClickListener {
	protected ActiAdapter mAdapter;
	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout ptr;
	@InjectView(id = R.id.listview)
	PagingListView listView;

	@Inject
	ConfigRefresh configRefresh;

	private final static int ITEM1 = Menu.FIRST;
	private String sid;
	/**
	 * Index of the long-pressed comment inside the target activity's comment_list, read by
	 * onCreateContextMenu and cancelComment.
	 */
	private int currComPosition;
	/**
	 * List position of the activity that the pending like, comment or delete applies to; -1 means
	 * no target.
	 */
	private int currIndex = -1;
	CalendarPop cp = null;// 日期选择pop

	private String dateStr = "";
	/**
	 * Next page to request, counted from 1; it is raised only after a successful page when more
	 * pages remain.
	 */
	private int pager = 1;
	private boolean isInit = false; // 初次加载

	/**
	 * Last page number from the most recent successful reply.
	 */
	int total = 1;
	EditText etCom = null;
	View send = null;
	View send_v;
	/**
	 * Comment input popup, kept and reused while the same activity stays targeted.
	 */
	Pop pop = null;
	/**
	 * Student ids passed by the launching intent; null when the intent carries none.
	 */
	String[] sids;

	List<Acti> list = new ArrayList<Acti>();// 活动列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_acti);
		configRefresh.load();

		setHeaderTitle("班级活动");

		ImageView img = new ImageView(mContext);
		img.setImageResource(R.drawable.calendar);
		mTitleHeaderBar.setCustomizedRightView(img);
		mTitleHeaderBar.getRightViewContainer().setOnClickListener(this);

		ptr.setLastUpdateTimeRelateObject(this);
		ptr.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 从第一页开始刷新
				pager = 1;
				list.clear();
				// Paging is turned off until the reloaded first page decides whether more items
				// exist.
				listView.onFinishLoading(false);
				mAdapter.notifyDataSetChanged();
				updateData(false);
			}

			@Override
			public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
				// A pull starts a refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
		});

		dateStr = getIntent().getStringExtra("date");
		if (dateStr == null)
			dateStr = "";

		listView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// Page 1 comes from a refresh, onResume or a date pick, so this listener only asks
				// for pages after it, which pager reaches once a page succeeded with more
				// remaining.
				if (pager != 1)
					updateData(false);
			}
		});

		mAdapter = new ActiAdapter(listView, list, mContext);
		mAdapter.setOnClickLitener(this);
		listView.setAdapter(mAdapter);

		if (MainContext.getCurrentStudent() == null) {

			showToast("获取当前宝宝信息失败");

			Intent intent = new Intent();
			intent.setClass(mContext, ActHuaban.class);
			startActivity(intent);
			finish();
		} else {
			// The current student's id is the default query target; updateData may replace it
			// using sids.
			sid = MainContext.getCurrentStudent().S_id;
			sids = getIntent().getStringArrayExtra("sids");
			// Makes the first onResume load page 1 at once; it is never set when the activity
			// finishes for lack of a student.
			isInit = true;
		}
	}

	private void updateData(final boolean isScrollTop) {

		// The loop stops at the first entry equal to sid. Otherwise it walks the student list,
		// leaving sid at the first student whose id equals that entry, or at the last student if
		// none does.
		if (sids != null) {
			for (int i = 0; i < sids.length; i++) {
				if (sid.equals(sids[i]))
					break;
				for (int j = 0; j < MainContext.getStudents().size(); j++) {
					Student st = MainContext.getStudents().get(j);
					sid = st.S_id;
					if (sid.equals(sids[i]))
						break;
				}
			}
		}

		DhNet net = new DhNet();
		net.setUrl(Config.act_list);
		net.addParam("student", sid);
		net.addParam("date", dateStr);
		net.addParam("access_token", MainContext.getAccessToken());
		net.addParam("page", pager);
		net.doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {

				if ("success".equalsIgnoreCase(response.status)) {
					ActiListResponse res = response.modelFromData(ActiListResponse.class);
					// last_page arrives as text and must be numeric; anything else makes
					// Integer.valueOf throw.
					total = Integer.valueOf(res.last_page);
					List<Acti> as = res.listActis();
					if (as != null && as.size() != 0) {
						list.addAll(as);
						// With pager 2 and total 3, pager becomes 3 and paging stays on; with
						// pager 3 and total 3, paging ends.
						if ((pager + 1) <= total) {// 还有数据
							pager++;
							listView.onFinishLoading(true);
						} else {// 没有数据
							listView.onFinishLoading(false);
						}
					} else {
						listView.onFinishLoading(false);
					}
					mAdapter.notifyDataSetChanged();

					if (isScrollTop) {
						// 每次必须listview滚动到顶部
						listView.post(new Runnable() {

							@Override
							public void run() {
								if (mAdapter.getCount() > 0)
									listView.setSelection(0);
							}
						});
					}
				} else {
					// A failed page ends the load; paging stays on only while it was on before.
					listView.onFinishLoading(pager != 1);
				}
				// Runs on both branches, so the pull header always closes.
				ptr.refreshComplete();
			}
		});

	}

	// 点赞
	private void like(Acti acti) {
		// Without an activity, a logged-in user or a current student, nothing is sent.
		if (acti == null || MainContext.getCurrentUser() == null || MainContext.getCurrentStudent() == null) {
			return;
		}
		DhNet net = new DhNet();
		net.setUrl(Config.act_like);
		net.addParam("aid", acti.A_id);
		net.addParam("sid", sid);
		net.addParam("pid", MainContext.getCurrentUser().getP_id());
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					// 加赞后的赞列表
					JSONObject jb = JSONObject.parseObject(response.data);
					// The like list sits in data, then in a comment field whose string value is
					// parsed again as JSON.
					String newLikeList = JSONObject.parseObject(jb.getString("comment")).getString("like_list");
					// 修改likelist
					mAdapter.updateView(newLikeList, null, currIndex, 2, 0);
				}
				// Reset on every reply, success or not, so the next click sets a fresh target.
				currIndex = -1;
			}
		});
	}

	// 评论
	private void comment(Acti acti, String content) {
		if (acti == null || MainContext.getCurrentUser() == null || MainContext.getCurrentStudent() == null) {
			return;
		}
		DhNet net = new DhNet();
		net.setUrl(Config.act_pubcomment);
		net.addParam("aid", acti.A_id);
		net.addParam("sid", sid);
		net.addParam("content", content);
		net.addParam("pid", MainContext.getCurrentUser().getP_id());
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					// 新加评论
					List<ActiComment> list = response.listFrom(ActiComment.class, "data.comment.comment_list");
					// 修改list
					mAdapter.updateView(null, list, currIndex, 1, 0);
					showToast("评论成功");
				}
				// The input bar and keyboard are hidden whether or not the comment was accepted.
				send_v.setVisibility(View.GONE);
				UIHelper.hideSoftInputFromWindow(send_v);
				currIndex = -1;
			}
		});
	}

	@Override
	public void onPicClick(int position, int picpostion) {
		// preview_pic
		ArrayList<ActiImg> pics = list.get(position).pic;
		// Activities without pictures open nothing.
		if (pics != null && pics.size() > 0) {
			String[] imgs = new String[pics.size()];
			for (int i = 0; i < imgs.length; i++)
				imgs[i] = pics.get(i).AP_url;
			Bundle bundle = new Bundle();
			bundle.putStringArray("image_urls", imgs);
			bundle.putInt("image_index", picpostion);
			bundle.putString("title", list.get(position).A_title);
			gotoActivityWithDefaultAnmi(ActImgWithDotViewer.class, bundle);
		}
	}

	@Override
	public void onCommentClick(int position) {
		// A different activity gets a new Pop, which rebinds etCom, send and send_v. The same
		// activity reuses the popup and any text already typed in it.
		if (currIndex != position) {
			currIndex = position;
			pop = new Pop();
		}
		if (pop != null) {
			pop.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
			pop.showKeyboard();
		}
	}

	@Override
	public void onLikeClick(int position) {
		currIndex = position;
		Acti acti = list.get(position);
		like(acti);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:// 评论
			if (DataValidation.isEmpty(etCom.getText().toString())) {
				showToast("请输入评论内容");
			} else {
				// currIndex here is the position stored by onCommentClick.
				Acti acti = list.get(currIndex);
				comment(acti, etCom.getText().toString());
			}
			break;
		case R.id.lib_base_header_bar_right:// 日历pop
			if (cp != null) // 防止持续打开多个CalendarPop
			{
				cp.dismiss();
			}
			cp = new CalendarPop(mContext, new CalendarView.OnDateSelected() {

				@Override
				public void dateSelected(CustomDate re) {
					showToast(re.toString());
					String now = DateUtils.getNowDate();
					// Picking today's date clears the filter, which the request sends as an empty
					// date; any other day is sent in CustomDate.toString form.
					if (now.equalsIgnoreCase(re.toStandardString())) {
						dateStr = "";
					} else
						dateStr = re.toString();
					// A date change always reloads from page 1 and scrolls back to the top.
					pager = 1;
					list.clear();
					updateData(true);
					cp.cancel();
				}

			}, true);
			cp.show();
			break;
		}
	}

	@Override
	public void onCommentLongClick(ListView view, int position, int compPostion) {
		currIndex = position;
		currComPosition = compPostion;// 注册组件长按事件
		// Registering the comment list lets the long press open a system context menu, which calls
		// onCreateContextMenu.
		registerForContextMenu(view);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		Acti acti = list.get(currIndex);
		List<ActiComment> coms = acti.comment.comment_list;
		ActiComment com = coms.get(currComPosition);
		// Only the comment's author gets the delete entry; for anyone else the menu stays empty.
		if (MainContext.getCurrentUser().P_id.equals(com.AC_P_id)) {
			menu.add(0, ITEM1, 0, "删除此评论");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM1:
			cancelComment();
			break;
		default:
			break;
		}
		// Reports every item as handled, including unknown ones.
		return true;
	}

	// 取消评论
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
		net.doGet(true, new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					// Code 3 together with the comment position asks the adapter to drop that
					// comment from the row.
					mAdapter.updateView(null, null, currIndex, 3, currComPosition);
					showToast("评论已删除");
				}
				currIndex = -1;
			}
		});
	}

	class Pop extends PopupWindow {

		public Pop() {
			super();
			// The background drawable combined with focus and outside-touch lets a tap outside
			// close the popup.
			setBackgroundDrawable(new ColorDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置留言框弹出时布局自动上移
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Inflating here rebinds the activity's send_v, etCom and send fields to this popup's
			// views.
			send_v = LayoutInflater.from(mContext).inflate(R.layout.send_v, null);
			setContentView(send_v);
			etCom = (EditText) send_v.findViewById(R.id.edittext);
			send = send_v.findViewById(R.id.send);
			send.setOnClickListener(ActActivity.this);
		}

		@Override
		public void dismiss() {
			// The keyboard is hidden before the window closes, so it does not stay up over the
			// list.
			UIHelper.hideSoftInputFromWindow(etCom);
			super.dismiss();
		}

		public void showKeyboard() {
			// Posted so that focus and the keyboard request run after the popup is shown.
			etCom.post(new Runnable() {
				public void run() {
					UIHelper.requestFocus(etCom);
					UIHelper.showInputMethodFromView(mContext, etCom);// 显示输入法
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		boolean isRefresh = false;
		if (isInit) {
			isRefresh = true; // 初始化，直接刷新
			isInit = false;
		} else {
			long old = configRefresh.actInterval;
			// Zero means onPause has never stored a leave time.
			if (old == 0) {
				isRefresh = false; // 没有记录离开时间，不刷新
			} else {
				// 超过5分钟刷新
				int interval = DateUtils.intervalSeconds(new Date(), new Date(old));
				// The gap is counted in whole minutes: 359 s gives 5 and no refresh, while 360 s
				// gives 6 and a refresh.
				if ((interval / 60) > 5) {
					isRefresh = true;
				}
			}
		}

		if (isRefresh) {
			pager = 1;
			list.clear();
			mAdapter.notifyDataSetChanged();
			updateData(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i("BaseActivity", "onPause()");
		// Stores the leave time in milliseconds for onResume to compare against.
		long now = new Date().getTime();
		configRefresh.actInterval = now;
	}
}
