/*
 * Shows a child's teacher remarks, each with its parent comments. The user can pull to refresh,
 * add a comment, copy text and delete their own comments. updateData() fetches remarks for a
 * student id into beanAdapter, and each remark row binds its own nested comment list. Two shared
 * fields carry the selection: currIndex for the remark row and currComPosition for the comment
 * inside it. Tapping a remark opens the Pop input window, whose send button reaches onClick and
 * then comment(). Long-pressing a comment opens a copy/delete menu. After a post or delete,
 * updateCommentView() rebuilds only that row's comments.
 */
package com.elnotia.huaban.parent;

import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotia.huaban.parent.bean.Student;
import com.elnotia.huaban.parent.bean.TRemark;
import com.elnotia.huaban.parent.bean.TRemarkComment;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.ui.widget.BigListView;
import com.dm.ui.widget.pagerlistview.PagingListView;
import com.dm.utils.ClipBoardUtil;
import com.dm.utils.DataValidation;
import com.dm.utils.UIHelper;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class ActTRemark extends BaseActivity implements View.OnClickListener {
	@InjectView(id = R.id.listview, itemClick = "onItemClick")
	PagingListView listView;

	@InjectView(id = R.id.title)
	TextView title;

	@Inject
	IDialog dialoger;

	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout mPtrFrame;

	BeanAdapter<TRemark> beanAdapter = null;
	private BeanAdapter<TRemarkComment> adapterComent;
	/**
	 * Id of the single context-menu entry, which copies the remark text; matched again in
	 * onContextItemSelected.
	 */
	private static final int ITEM0 = Menu.FIRST;

	/**
	 * Student ids handed in by the caller; when present they can change which student's remarks
	 * updateData() requests.
	 */
	private String[] sids;
	/**
	 * pager starts at 1 and is reset to 1 by pull-to-refresh; load-more does nothing while it is
	 * 1.
	 */
	private int pager = 1;
	int total = 1;

	/**
	 * -1 means nothing selected; the comment and delete callbacks set currIndex back to -1 when
	 * they finish.
	 */
	private int currIndex = -1;
	private int currComPosition = -1;
	EditText etCom = null;
	View send_v;
	View send = null;
	/**
	 * Comment input window, reused when the same remark is tapped again and rebuilt when a
	 * different one is tapped.
	 */
	Pop pop = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_t_remark);
		setHeaderTitle("宝宝评语");
		// Header text reads the current student's name; updateData() separately returns early when
		// there is no current student.
		String tt = MainContext.getCurrentStudent().S_name + "在幼儿园的成长点滴";
		sids = getIntent().getStringArrayExtra("sids");
		ViewUtil.bindView(title, tt);

		// start ptr=====================
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// Refresh may start only when listView can be pulled down from its top. Starting one
		// resets to page 1 and empties the adapter before refetching, so rows are not added twice.
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pager = 1;
				beanAdapter.clear();
				updateData();
			}
		});
		// end ptr===========================

		beanAdapter = new BeanAdapter<TRemark>(getContext(),
				R.layout.item_t_remark) {
			@Override
			public void bindView(View itemV, int position, TRemark jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				ViewUtil.bindView(holder.getView(R.id.content), jo.R_content);
				ViewUtil.bindView(holder.getView(R.id.date_time), jo.remark_time);
				ViewUtil.bindView(holder.getView(R.id.tname), jo.teacher);// 教师姓名
				ViewUtil.bindView(holder.getView(R.id.cname), jo.R_C_name);// 班级名称

				List<TRemarkComment> comments = jo.comment;
				BigListView listV = (BigListView) itemV
						.findViewById(R.id.comment_list);
				// The nested list is shown only when the remark has comments. A fresh adapter is
				// built on every bind because rows are recycled and each remark owns a different
				// list. The adapterComent field therefore ends up holding whichever row was bound
				// last.
				if (comments != null && comments.size() > 0) {
					listV.setVisibility(View.VISIBLE);
					adapterComent = new BeanAdapter<TRemarkComment>(mContext,
							R.layout.item_acti_comment) {
						@Override
						public void bindView(View itemV, int position,
								TRemarkComment jo) {
							ViewHolder holder = ViewHolder.getHolder(itemV);
							ViewUtil.bindView(holder.getView(R.id.content),
									jo.RC_content);
							ViewUtil.bindView(holder.getView(R.id.name), jo.RC_P_name
									+ "：");
						}
					};
					adapterComent.clear();
					adapterComent.addAll(comments);
					listV.setAdapter(adapterComent);

					// position is the outer remark position captured from bindView, so one long
					// press records both the remark and the comment before the menu opens.
					listV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int comPosition, long id2) {
							currIndex = position;
							currComPosition = comPosition;
							popupMenu(view);
							// Returning true consumes the long press, so no click follows it.
							return true;
						}
					});
				} else {
					listV.setVisibility(View.GONE);
				}
			}
		};
		beanAdapter.clear();
		listView.setAdapter(beanAdapter);
		listView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// Page 1 comes from onCreate and from refresh, so load-more fetches only after
				// pager has moved past 1.
				if (pager == 1)
					return;
				updateData();
			}
		});
		// Records the pressed remark and returns false so the press goes on to the context menu
		// registered below; copyRemarkContent() reads this currIndex.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				currIndex = position;
				return false;
			}
		});
		registerForContextMenu(listView);
		updateData();
	}

	private void popupMenu(View view) {
		PopupMenu pop = new PopupMenu(mContext, view);
		pop.getMenuInflater().inflate(R.menu.copy_delete, pop.getMenu());
		TRemark acti = beanAdapter.getItem(currIndex);
		List<TRemarkComment> coms = acti.comment;
		// The second menu entry is made visible only when the selected comment's author id equals
		// the current user's P_id.
		if (currComPosition >= 0) {
			TRemarkComment com = coms.get(currComPosition);
			if (MainContext.getCurrentUser().P_id.equals(com.RC_P_id)) {
				pop.getMenu().getItem(1).setVisible(true);
			} else {
				pop.getMenu().getItem(1).setVisible(false);
			}
		}
		pop.show();
		pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.copy:
					copy();
					break;
				case R.id.delete:
					toCancelComment();
					break;
				}
				return false;
			}
		});
	}

	private void updateData() {
		// With no current student no request is made and the adapter keeps its rows. Without sids,
		// the current student's id is sent unchanged.
		if (MainContext.getCurrentStudent() == null) {
			return;
		}
		DhNet net = new DhNet();
		net.setUrl(Config.act_t_remark);
		String sid = MainContext.getCurrentStudent().S_id;
		if (sids != null) {
			for (int i = 0; i < sids.length; i++) {
				// The outer loop stops as soon as the working sid equals the current sids entry.
				if(sid.equals(sids[i])){
					break;
				}
				// Otherwise sid is set to each known student's id in turn, stopping at the first
				// that equals sids[i]. If none matches, sid is left as the last student's id.
				for (int j = 0; j < MainContext.getStudents().size(); j++) {
					Student st = MainContext.getStudents().get(j);
					sid = st.S_id;
					if (sid.equals(sids[i])) {
						break;
					}
				}
			}
		}
		net.addParam("sid", sid);
		net.addParam("access_token",
				MainContext.getAccessToken());
		net.doGet(true, new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// Case-insensitive status check; on failure nothing is added, but the refresh
				// indicator is still stopped below.
				if ("success"
						.equalsIgnoreCase(response.status)) {
					List<TRemark> trs = JSON.parseArray(response.data,
							TRemark.class);
					if (trs != null && trs.size() != 0) {
						beanAdapter.addAll(trs);
						// pager advances only while pager + 1 is within total, and the flag tells
						// the list whether another page may be asked for. For example, with
						// pager=1 and total=1, this page is the last.
						if (pager + 1 <= total) {
							pager++;
							listView.onFinishLoading(true);
						} else {
							listView.onFinishLoading(false);
						}
					} else {
						listView.onFinishLoading(false);
					}
					beanAdapter.notifyDataSetChanged();
				}
				// Ends the pull-to-refresh animation whatever the status was.
				mPtrFrame.refreshComplete();
			}
		});
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// A different remark gets a new Pop, and with it an empty input; tapping the same remark
		// reuses the window and any unsent text. The window is anchored to the bottom of the root
		// view before the keyboard is requested.
		if (currIndex != position) {
			currIndex = position;
			pop = new Pop();
		}
		if (pop == null) {
			pop = new Pop();
		}
		pop.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
		pop.showKeyboard();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			// Empty input only shows a toast and leaves the window open; otherwise the remark at
			// currIndex receives the comment.
			if (DataValidation.isEmpty(etCom.getText().toString())) {
				showToast("请输入评论内容");
				break;
			}
			TRemark tr = beanAdapter.getItem(currIndex);
			comment(tr, etCom.getText().toString());
			break;
		}
	}

	private void comment(final TRemark tr, String content) {
		// Quietly does nothing without a remark, user or student. Sends the remark id, the
		// remark's own student id, the user id and the text.
		if (tr == null || MainContext.getCurrentUser() == null
				|| MainContext.getCurrentStudent() == null) {
			return;
		}
		DhNet net = new DhNet();
		net.setUrl(Config.act_t_remark_pubcomment);
		net.addParam("rid", tr.R_id);
		net.addParam("sid", tr.R_S_id);
		net.addParam("pid", MainContext.getCurrentUser().getP_id());
		net.addParam("content", content);
		net.addParam("access_token",
				MainContext.getAccessToken());
		net.doGet(true, new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success"
						.equalsIgnoreCase(response.status)) {
					// The server returns the remark's full comment list. It replaces the local
					// list in place, so the adapter item keeps the same list object, and then only
					// that row is redrawn.
					List<TRemarkComment> comments = response.listFrom(TRemarkComment.class, "data.comment");
					TRemark acti = beanAdapter.getItem(currIndex);
					List<TRemarkComment> coms = acti.comment;
					coms.clear();
					coms.addAll(comments);
					updateCommentView(comments,currIndex);
					ActTRemark.this.showToast("评论成功");
				}
				// Whatever the outcome, the input area is hidden, the keyboard closed and the
				// selection cleared.
				send_v.setVisibility(View.GONE);
				UIHelper.hideSoftInputFromWindow(send_v);
				currIndex = -1;
			}
		});
	}

	/**
	 * Redraws one remark's comment list only if that row is on screen, since child views are
	 * counted from the first visible position. For example, item 7 with first visible 5 is child
	 * 2, while item 3 with first visible 5 gives -2 and returns. Rows off screen show the new list
	 * when they are next bound.
	 */
	private void updateCommentView(List<TRemarkComment> comments,int itemIndex) {
		int visiblePosition = listView.getFirstVisiblePosition();
		if(itemIndex-visiblePosition< 0) {
			return;
		}
		View view = listView.getChildAt(itemIndex-visiblePosition);
		if(view == null) {
			return;
		}
		BigListView listV = (BigListView) view
				.findViewById(R.id.comment_list);
		adapterComent = new BeanAdapter<TRemarkComment>(mContext,
				R.layout.item_acti_comment) {
			@Override
			public void bindView(View itemV, int position, TRemarkComment jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				ViewUtil.bindView(holder.getView(R.id.content), jo.RC_content);
				ViewUtil.bindView(holder.getView(R.id.name),
						jo.RC_P_name + "：");
			}
		};
		adapterComent.addAll(comments);
		adapterComent.notifyDataSetChanged();
		listV.setAdapter(adapterComent);
		if (comments.size() > 0) {
			listV.setVisibility(View.VISIBLE);
		} else {
			listV.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Clearing first keeps entries from piling up if the menu already holds items.
		if (menu != null && menu.size() > 0) {
			menu.clear();
		}
		if (view.getId() == listView.getId()) {
			menu.add(0, ITEM0, 0, getString(R.string.str_copy));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM0:
			copyRemarkContent();
			break;
		}
		// Returns true for any item, so the selection is always treated as handled here.
		return true;
	}

	private void copyRemarkContent() {
		// Guards against currIndex still being -1 or pointing past the loaded rows.
		if (currIndex >= 0 && currIndex < beanAdapter.getCount()) {
			TRemark acti = beanAdapter.getItem(currIndex);
			String txt = acti.R_content;
			ClipBoardUtil.copy(getContext(), txt);
			UIHelper.makeToast(mContext, getString(R.string.str_copy_done));
		}
	}

	private void copy() {
		TRemark acti = beanAdapter.getItem(currIndex);
		List<TRemarkComment> coms = acti.comment;
		// Ignores a stale or unset comment position instead of indexing out of range.
		if (currComPosition >= 0 && currComPosition < coms.size()) {
			TRemarkComment com = coms.get(currComPosition);
			if (com != null) {
				String txt = com.RC_content;
				ClipBoardUtil.copy(getContext(), txt);
				UIHelper.makeToast(mContext, getString(R.string.str_copy_done));
			}
		}
	}

	private void toCancelComment() {
		// Deletion needs confirmation; only the positive button goes on to cancelComment().
		dialoger.showDialog(mContext, getString(R.string.str_title),
				getString(R.string.str_delete_confirm), new DialogCallBack() {
					@Override
					public void onClick(int what) {
						if (what == DialogInterface.BUTTON_POSITIVE) {
							cancelComment();
						}
					}
				});
	}

	private void cancelComment() {
		TRemark acti = beanAdapter.getItem(currIndex);
		// Held as final so the callback removes from the same list the adapter item holds.
		final List<TRemarkComment> coms = acti.comment;
		if (currComPosition >= 0 && currComPosition < coms.size()) {
			TRemarkComment com = coms.get(currComPosition);
			if (com != null) {
				DhNet net = new DhNet();
				net.setUrl(Config.act_t_remark_comment_delete);
				net.addParam("rcid", com.RC_id);
				net.addParam("access_token",
						MainContext.getAccessToken());
				net.doGet(true, new NetTask(this) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						if ("success"
								.equalsIgnoreCase(response.status)) {
							// currComPosition is read when the response arrives, so it must still
							// name the deleted comment at that moment.
							coms.remove(currComPosition);
							updateCommentView(coms,currIndex);
							ActTRemark.this.showToast("评论已删除");
						}
						currIndex = -1;
					}
				});
			}
		}
	}

	/**
	 * Bottom input window. Building one replaces the shared send_v, etCom and send fields, so they
	 * always refer to the newest Pop's views. A set background with outside touch allows
	 * dismissing by tapping outside, and ADJUST_RESIZE keeps the input above the keyboard.
	 */
	class Pop extends PopupWindow {
		public Pop() {
			setBackgroundDrawable(new ColorDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			send_v = LayoutInflater.from(mContext).inflate(
					R.layout.send_v, null);
			this.setContentView(send_v);

			etCom = (EditText) send_v.findViewById(R.id.edittext);
			send = send_v.findViewById(R.id.send);
			send.setOnClickListener(ActTRemark.this);
		}

		@Override
		public void dismiss() {
			// Hides the keyboard before the window goes, so it is not left open over the list.
			UIHelper.hideSoftInputFromWindow(etCom);
			super.dismiss();
		}

		public void showKeyboard() {
			// Deferred with post so focus and the keyboard are requested after the freshly shown
			// window has laid out its views.
			etCom.post(new Runnable() {
				public void run() {
					UIHelper.requestFocus(etCom);
					UIHelper.showInputMethodFromView(mContext, etCom);
				}
			});
		}
	}

}
