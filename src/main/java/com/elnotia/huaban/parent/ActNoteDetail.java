/*
 * Shows one notice with its text, pictures and comment thread, and lets the current parent post
 * comments and delete their own. onCreate wires the views and two adapters, then calls updateData.
 * updateData fetches the notice by its id and fills the header, the picture area, the comment list
 * and the badge count. Posting and deleting both go through network tasks whose UI callbacks
 * refresh that same state: a new comment triggers a full reload, while a deletion removes one row
 * locally. The comment row chosen by a long press is kept in a field that the context menu
 * callbacks read later.
 */
package com.elnotia.huaban.parent;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnotia.huaban.parent.bean.Note;
import com.elnotia.huaban.parent.bean.NoteDetail;
import com.elnotia.huaban.parent.bean.NoteDetailCom;
import com.elnotia.huaban.parent.bean.NoteDetailImgs;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.widget.BigGridView;
import com.dm.ui.widget.badger.BadgeView;
import com.dm.utils.DataValidation;
import com.dm.utils.UIHelper;
import com.dm.utils.ViewUtil;
import com.meldeto.ActImgWithDotViewer;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import java.util.List;

public class ActNoteDetail extends BaseActivity {
	@InjectView(id = R.id.note_detail_title)
	TextView note_detail_title;

	@InjectView(id = R.id.note_detail_date)
	TextView note_detail_date;

	@InjectView(id = R.id.note_detail_school)
	TextView note_detail_school;
	@InjectView(id = R.id.note_detail_grade)
	TextView note_detail_grade;

	@InjectView(id = R.id.note_detail_comment)
	EditText note_detail_comment;
	@InjectView(id = R.id.note_detail_comment_send, click = "sendComment")
	Button note_detail_comment_send;

	@InjectView(id = R.id.count_comment)
	TextView count_comment;
	@InjectView(id = R.id.pic_grid)
	BigGridView pic_grid;

	@InjectView(id = R.id.single_pic)
	ImageView single_pic;

	@InjectView(id = R.id.note_web)
	TextView note_web;

	@InjectView(id = R.id.comment_list)
	ListView listView;
	@InjectView(id = R.id.scrollview)
	ScrollView scrollview;

	/**
	 * Count bubble inside the custom header view; it is visible only while the comment adapter
	 * holds rows.
	 */
	BadgeView badge;
	DhNet net;
	private Note note;

	BeanAdapter<NoteDetailCom> beanAdapter = null;
	BeanAdapter<NoteDetailImgs> picAdapter = null;

	/**
	 * Pictures from the last successful load. This is null until then, and viewImage reads it to
	 * build the viewer's URL list.
	 */
	List<NoteDetailImgs> pics;
	String nid = "";
	public static final String POSITION_KEY = "POSITION_KEY";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_note_detail);
		// 获取滑动修改配置
		SlidrConfig config = new SlidrConfig.Builder().sensitivity(0.5f).scrimColor(Color.BLACK).scrimStartAlpha(0.8f)
				.scrimEndAlpha(0f).velocityThreshold(2400).distanceThreshold(0.25f).build();

		// 将配置添加到当前的activity上
		Slidr.attach(this, config);

		// Custom right view for the header bar; tapping it scrolls toward the comments.
		View rightVIew = LayoutInflater.from(mContext).inflate(R.layout.common_pic_with_circle, null);

		badge = (BadgeView) rightVIew.findViewById(R.id.badge);
		badge.setBadgeBackgroundColor(Color.parseColor("#f5a623"));
		badge.setVisibility(View.GONE);
		mTitleHeaderBar.setCustomizedRightView(rightVIew);

		// A caller may pass either a full Note or just an id. With only an id, a stub Note
		// carrying N_id is built, which is all updateData needs. With neither, note stays null and
		// updateData only shows a toast.
		note = (Note) getIntent().getSerializableExtra("note");
		nid = getIntent().getStringExtra("nid");
		if (!DataValidation.isEmpty(nid) && note == null) {
			note = new Note();
			note.N_id = nid;
		}
		// Defaults to -1. Any value above 0 makes a successful load scroll to the comments, so 0
		// does not.
		position = getIntent().getIntExtra(POSITION_KEY, -1);
		rightVIew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toCommentPosition();

			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembered for onCreateContextMenu and cancelComment, which run after this
				// callback. Returning false lets the long press go on to open the context menu
				// registered on the next line.
				currComPosition = position;
				registerForContextMenu(parent);
				return false;
			}
		});
		beanAdapter = new BeanAdapter<NoteDetailCom>(getContext(), R.layout.item_note_comment) {
			@Override
			public void bindView(View itemV, int position, NoteDetailCom jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				ViewUtil.bindView(holder.getView(R.id.item_note_com_name), jo.getNC_P_name());
				ViewUtil.bindView(holder.getView(R.id.item_note_com_time), jo.getNC_pub_time());
				ViewUtil.bindView(holder.getView(R.id.item_note_com_content), jo.getNC_content());
				ViewUtil.bindView(holder.getView(R.id.item_note_com_avatar), jo.getNC_P_avatar(), "round");
			}
		};

		picAdapter = new BeanAdapter<NoteDetailImgs>(getContext(), R.layout.item_pic_single) {
			@Override
			public void bindView(View itemV, int position, NoteDetailImgs jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				ViewUtil.bindView(holder.getView(R.id.pic), jo.NP_url_small, "defalut");
			}
		};

		pic_grid.setAdapter(picAdapter);
		pic_grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				viewImage(position);
			}
		});

		single_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewImage(0);
			}
		});

		listView.setAdapter(beanAdapter);
		updateData();
	}

	/**
	 * Uses the full-size NP_url of every picture, not the small thumbnails, and opens the viewer
	 * at the tapped index. Grid positions match list indexes because picAdapter holds the same
	 * list, and the single image is index 0.
	 */
	private void viewImage(int position) {
		if (pics == null || pics.size() <= 0)
			return;
		String[] urls = new String[pics.size()];
		for (int i = 0; i < pics.size(); i++) {
			urls[i] = pics.get(i).NP_url;
		}
		Bundle bundle = new Bundle();
		bundle.putStringArray("image_urls", urls);
		bundle.putInt("image_index", position);
		gotoActivityWithDefaultAnmi(ActImgWithDotViewer.class, bundle);
	}

	private int position = -1;

	private void toCommentPosition() {
		// Waits 300 ms so the scroll runs after the content has been laid out.
		scrollview.postDelayed(new Runnable() {
			@Override
			public void run() {
				UIHelper.scroll(scrollview, 1);
			}
		}, 300);

	}

	private void updateData() {
		if (note == null) {
			showToast("通知无效,该通知可能已失效或被删除");

		} else {
			net = new DhNet();
			net.setUrl(Config.note_detail);

			// Only N_id is read from note, which is why the stub built in onCreate is enough.
			net.addParam("nid", note.N_id);
			net.addParam("access_token", MainContext.getAccessToken());

			net.doGet(new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					if ("success".equalsIgnoreCase(response.status)) {
						NoteDetail noteDetail = response.modelFrom(NoteDetail.class, "data");

						ViewUtil.bindView(note_detail_title, noteDetail.getN_title());
						if (!DataValidation.isEmpty(noteDetail.N_kindergarten)) {
							note_detail_school.setVisibility(View.VISIBLE);
							ViewUtil.bindView(note_detail_school, noteDetail.N_kindergarten);
						}

						if (!DataValidation.isEmpty(noteDetail.N_grade) || !DataValidation.isEmpty(noteDetail.N_class)) {
							note_detail_grade.setVisibility(View.VISIBLE);
							ViewUtil.bindView(note_detail_grade, noteDetail.N_grade + noteDetail.N_class);
						}
						ViewUtil.bindView(note_detail_date, noteDetail.getCreated_at());
						ViewUtil.bindView(note_web, noteDetail.getN_content());
						// Clearing first makes a reload, such as the one after posting a comment,
						// replace the rows instead of appending to them.
						beanAdapter.clear();
						beanAdapter.addAll(noteDetail.getN_comment());
						beanAdapter.notifyDataSetChanged();

						// Both picture views are hidden first so a reload resets them. Then one
						// picture shows the single image, two or more fill the grid, and an empty
						// or null list leaves both hidden.
						pic_grid.setVisibility(View.GONE);
						single_pic.setVisibility(View.GONE);
						pics = noteDetail.N_pic;

						if (pics != null) {
							if (pics.size() == 1) {
								single_pic.setVisibility(View.VISIBLE);
								ViewUtil.bindView(single_pic, pics.get(0).NP_url_small, "defalut");
							} else if (pics.size() > 1) {
								pic_grid.setVisibility(View.VISIBLE);
								picAdapter.clear();
								picAdapter.addAll(pics);
								picAdapter.notifyDataSetChanged();
							}
						}

						toggleCount();
						// Posted so the list height is computed from the rows after they are laid
						// out, since the list sits inside the scroll view.
						listView.post(new Runnable() {
							@Override
							public void run() {
								UIHelper.setListViewHeightBasedOnChildren(listView);
							}
						});
						UIHelper.hideSoftInputFromWindow(ActNoteDetail.this);
						if (position > 0)
							toCommentPosition();
					}
				}
			});
		}
	}

	/**
	 * Mirrors the adapter count into the header badge and the caption. With 3 comments the badge
	 * reads 3 and the caption (3); with none the badge is hidden and the caption emptied.
	 */
	private void toggleCount() {
		if (beanAdapter.getCount() > 0) {
			badge.setVisibility(View.VISIBLE);
			badge.setBadgeBackgroundColor(Color.parseColor("#f5a623"));
			badge.setText(beanAdapter.getCount() + "");
			count_comment.setText("(" + beanAdapter.getCount() + ")");
		} else {
			badge.setVisibility(View.GONE);
			count_comment.setText("");
		}
	}

	public void sendComment() {
		// Only an exactly empty field is refused; text made only of spaces is sent as it is.
		if (note_detail_comment.getText().toString().equals("")) {
			showToast("请输入评论内容");
		} else {
			net = new DhNet(Config.note_pub_comment);

			net.addParam("nid", note.N_id);
			net.addParam("sid", MainContext.getCurrentStudent().S_id);
			net.addParam("pid", MainContext.getCurrentUser().getP_id());
			net.addParam("content", note_detail_comment.getText().toString());
			net.addParam("access_token", MainContext.getAccessToken());
			net.doGet(new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					if ("success".equalsIgnoreCase(response.status)) {
						// Reloads the whole notice so the new comment comes from the server, then
						// the input is cleared.
						updateData();
						showToast("发表评论成功");
						UIHelper.setListViewHeightBasedOnChildren(listView);
						scrollview.post(new Runnable() {
							@Override
							public void run() {
								scrollview.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
						note_detail_comment.setText("");
					}
				}
			});
		}
	};

	/**
	 * Menu id of the delete entry, matched in onContextItemSelected.
	 */
	private static final int ITEM1 = Menu.FIRST;
	private int currComPosition;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		NoteDetailCom nc = beanAdapter.getItem(currComPosition);
		// The delete entry is added only when the long-pressed comment's NC_P_id equals the
		// current user's P_id, so other people's comments get no delete entry.
		if (MainContext.getCurrentUser().P_id.equals(nc.NC_P_id)) {
			menu.add(0, ITEM1, 0, "删除此评论");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM1:
			cancelComment();
			break;
		}
		return true;
	}

	private void cancelComment() {
		NoteDetailCom nc = beanAdapter.getItem(currComPosition);
		if (nc != null) {
			DhNet net = new DhNet();
			net.setUrl(Config.note_comment_cancel);

			net.addParam("ncid", nc.NC_id);

			net.addParam("access_token", MainContext.getAccessToken());
			net.doGet(new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					if ("success".equalsIgnoreCase(response.status)) {
						// Removes the row locally instead of reloading, then refreshes the counts.
						// currComPosition must still point at the row whose NC_id was sent in the
						// request.
						beanAdapter.remove(currComPosition);
						toggleCount();
						showToast("评论已删除");
					}
				}
			});

		}
	}
}
