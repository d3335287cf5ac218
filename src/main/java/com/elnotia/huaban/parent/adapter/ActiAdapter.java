/*
 * Binds a list of Acti entries to ListView rows, each built from item_acti and cached through a
 * ViewHolder kept in the row's tag. getView fills title, time, content, a picture grid, the like
 * line and a nested comment list, then toggleDispaly hides whichever of likes and comments are
 * empty. Taps on the comment and like icons and on pictures, and long presses on comments, go to a
 * CircleOnClickListener together with the row position. updateView changes one Acti in the shared
 * list after a like or comment action and, when that row is on screen, refreshes its views in
 * place.
 */
package com.elnotia.huaban.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.huaban.parent.MainContext;
import com.elnotia.huaban.parent.R;
import com.elnotia.huaban.parent.bean.Acti;
import com.elnotia.huaban.parent.bean.ActiComment;
import com.elnotia.huaban.parent.bean.ActiivityComment;
import com.elnotia.huaban.parent.bean.ValueFixer;
import com.dm.ui.widget.BigGridView;
import com.dm.utils.DataValidation;
import com.dm.utils.UIHelper;
import com.dm.utils.ViewUtil;

import java.util.List;

public class ActiAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Acti> list;
	private Context context;
	private Animation animation;
	private CircleOnClickListener listener;
	private ListView listview;

	/**
	 * The list is kept by reference, so changes here reach the caller and the reverse; listview
	 * must be the ListView showing this adapter, because updateView finds rows through it.
	 */
	public ActiAdapter(ListView listview, List<Acti> list, Context context) {
		this.listview = listview;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// Loaded once and shared by the like icon of every row.
		animation = AnimationUtils.loadAnimation(context, R.anim.zan);
	}

	public void setOnClickLitener(CircleOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	int[] location = new int[2];

	/**
	 * type selects the change: 3 removes the comment at deleteComPosition, 1 replaces all comments
	 * with comments when that list is not null, and any other value sets the like string from
	 * likeStr. Any exception, such as an index out of range, is printed and ends the update at
	 * that point.
	 */
	public void updateView(String likeStr, List<ActiComment> comments,
			int itemIndex, int type, int deleteComPosition) {

		try {
			int visiblePosition = listview.getFirstVisiblePosition();

			// Rows out of view have no child view: only their model is changed, and getView shows
			// it when the row is scrolled back into view.
			if (itemIndex >= 0) {
				// The child index is relative to the first visible row: with row 5 at the top,
				// itemIndex 7 gives child 2, and a row off screen gives a null view.
				View view = listview.getChildAt(itemIndex - visiblePosition);
				ViewHolder holder = view == null ? null : (ViewHolder) view.getTag();
				Acti acti = list.get(itemIndex);
				if (type == 3) {
					acti.comment.comment_list.remove(deleteComPosition);
					if (holder != null && holder.commentsAdapter != null) {
						holder.commentsAdapter.notifyDataSetChanged();
						UIHelper.setListViewHeightBasedOnChildren(holder.commentListView);
					}
				} else if (type == 1) {
					if (comments != null) {
						acti.comment.comment_list.clear();
						acti.comment.comment_list.addAll(comments);
						if (holder != null && holder.commentsAdapter != null) {
							holder.commentsAdapter.notifyDataSetChanged();
							UIHelper.setListViewHeightBasedOnChildren(holder.commentListView);
						}
					}
				} else if (holder == null) {
					// No row to refresh, so only the model changes; a null or empty likeStr is
					// stored as "".
					acti.comment.like_list = DataValidation.isEmpty(likeStr) ? "" : likeStr;
				} else {
					String names = "";
					if (DataValidation.isEmpty(likeStr)) {
						holder.like.setImageResource(R.drawable.zan);
						holder.like_names.setText(names);
					} else {
						// A substring test on the whole like string decides whether the current
						// user gets the filled zan_p icon.
						if (likeStr.contains(MainContext.getCurrentUser().P_name)) {
							holder.like.setImageResource(R.drawable.zan_p);
						} else {
							holder.like.setImageResource(R.drawable.zan);
						}
						names = likeStr;

						holder.like_names.setText(names);

					}
					acti.comment.like_list = names;
				}
				// Re-runs the show and hide rules, since likes or comments may have just become
				// empty or non-empty.
				if (holder != null)
					toggleDispaly(holder, itemIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All four views are first made visible because a reused row may still carry GONE from another
	 * item. If both likes and comments are empty the whole block hides; otherwise each empty part
	 * hides, and xian hides whenever either is empty, so it shows only with both. Example: two
	 * comments and no likes hide likeView and xian but keep the comment list.
	 */
	private void toggleDispaly(ViewHolder holder, int position) {
		holder.likeAndComView.setVisibility(View.VISIBLE);
		holder.likeView.setVisibility(View.VISIBLE);
		holder.commentListView.setVisibility(View.VISIBLE);
		holder.xian.setVisibility(View.VISIBLE);
		Acti acti = list.get(position);
		if ((acti.comment.comment_list == null || acti.comment.comment_list
				.size() <= 0)
				&& (acti.comment.like_list == null || acti.comment.like_list
						.equals(""))) {
			holder.likeAndComView.setVisibility(View.GONE);
			holder.xian.setVisibility(View.GONE);
		} else {
			if (acti.comment.like_list == null || acti.comment.like_list.equals("")) {
				holder.likeView.setVisibility(View.GONE);
				holder.xian.setVisibility(View.GONE);
			}

			if (acti.comment.comment_list == null
					|| acti.comment.comment_list.size() <= 0) {
				holder.commentListView.setVisibility(View.GONE);
				holder.xian.setVisibility(View.GONE);

			}
		}
	}

	@Override
	public View getView(final int position, View v, final ViewGroup parent) {
		ViewHolder holder;
		final int adapterPostion = position;
		// A recycled view already holds its ViewHolder in the tag; only a new view is inflated and
		// has its children looked up.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_acti, parent, false);
			holder.userhead = (ImageView) v.findViewById(R.id.userhead);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.bingGridView = (BigGridView) v.findViewById(R.id.pic_grid);
			holder.content = (TextView) v.findViewById(R.id.content);
			holder.time = (TextView) v.findViewById(R.id.time);
			holder.commentListView = (ListView) v
					.findViewById(R.id.comment_list);

			holder.com = (ImageView) v.findViewById(R.id.comment);
			holder.like = (ImageView) v.findViewById(R.id.like);
			holder.like_names = (TextView) v.findViewById(R.id.like_names);

			holder.likeView = v.findViewById(R.id.like_view);
			holder.likeAndComView = v.findViewById(R.id.like_and_com);
			holder.xian = v.findViewById(R.id.xian);
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Keeps these children from taking focus, which in a ListView row would stop taps on the
		// row itself from registering.
		holder.bingGridView.setFocusable(false);
		holder.bingGridView.setFocusableInTouchMode(false);
		holder.commentListView.setFocusable(false);
		holder.commentListView.setFocusableInTouchMode(false);
		holder.content.setFocusable(false);
		holder.content.setFocusableInTouchMode(false);

		final Acti acti = list.get(position);
		holder.title.setText(acti.A_title);
		ViewUtil.bindView(holder.time, acti.updated_at);
		holder.content.setText("" + list.get(position).A_content);

		holder.content
				.setVisibility(DataValidation
						.isEmpty(list.get(position).A_content) ? View.GONE
						: View.VISIBLE);

		// A new GridAdapter is made on every bind; acti.pic must not be null, as its size is read
		// here. One picture gets a single column, any other count three.
		holder.gridAdapter = new GridAdapter(acti.pic, context);
		holder.bingGridView.setNumColumns(acti.pic.size() == 1 ? 1 : 3);
		holder.bingGridView.setAdapter(holder.gridAdapter);

		holder.bingGridView.setVisibility(DataValidation.isEmpty(acti.pic) ? View.GONE
				: View.VISIBLE);
		ActiivityComment activityComment = list.get(position).comment;
		// Reset first because the holder may come from another row; comment must not be null. The
		// icon turns zan_p only when the current user's P_name is found in the like string.
		holder.like.setImageResource(R.drawable.zan);
		if (activityComment.getLike_list() == null
				|| activityComment.getLike_list().equals("")) {
			holder.like_names.setText("");
			holder.like_names.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(R.drawable.zan_p), null, null,
					null);
		} else {
			holder.like_names.setText(activityComment.getLike_list());
			holder.like_names.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(R.drawable.zan_p), null, null,
					null);
			if (activityComment.getLike_list().contains(
					MainContext.getCurrentUser().P_name)) {
				holder.like.setImageResource(R.drawable.zan_p);
			}
		}
		// A null list keeps the earlier adapter on a reused row, but toggleDispaly then hides the
		// list.
		if (activityComment.getComment_list() != null) {
			holder.commentsAdapter = new CommentsAdapter(
					activityComment.getComment_list(), context);
			holder.commentListView.setAdapter(holder.commentsAdapter);
			UIHelper.setListViewHeightBasedOnChildren(holder.commentListView);
		}

		toggleDispaly(holder, position);
		// Empty A_AT_id picks type 0; text that is not an integer throws from Integer.valueOf.
		holder.userhead.setImageResource(ValueFixer.getActivityTypeImg(DataValidation
				.isEmpty(acti.A_AT_id) ? 0 : Integer.valueOf(acti.A_AT_id)));
		// Listeners are set again on each bind so they capture this row's position, not the one
		// the view was first made for.
		holder.com.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCommentClick(adapterPostion);
				}
			}
		});
		// holder is not final, so this final copy lets the anonymous listeners reach the row's
		// views.
		final ViewHolder capturedHolder = holder;
		holder.like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				capturedHolder.like.startAnimation(animation);
				if (listener != null) {
					listener.onLikeClick(adapterPostion);
				}

			}
		});

		holder.bingGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Here position is the picture index inside the grid, and adapterPostion
						// is the row.
						if (listener != null) {
							listener.onPicClick(adapterPostion, position);
						}

					}
				});
		holder.commentListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (listener != null) {
							listener.onCommentLongClick(
									capturedHolder.commentListView,
									adapterPostion, position);
						}
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
		return v;

	}

	/**
	 * adapterPosition is the row in the outer list; position is the index within that row's
	 * comment list or picture grid.
	 */
	public interface CircleOnClickListener {
		public void onCommentClick(int adapterPosition);

		public void onLikeClick(int adapterPosition);

		public void onCommentLongClick(ListView listView, int adapterPosition,
				int position);

		public void onPicClick(int adapterPosition, int position);
	}

	/**
	 * Kept in each row's tag; gridAdapter and commentsAdapter are replaced on every bind, and
	 * updateView uses commentsAdapter to refresh comments in place.
	 */
	public static class ViewHolder {
		public ImageView com, like;
		public TextView like_names;
		public View likeView, likeAndComView;
		public TextView title, content, time;
		public BigGridView bingGridView;
		public ListView commentListView;
		public ImageView userhead;
		public View xian;
		public GridAdapter gridAdapter;
		public CommentsAdapter commentsAdapter;

	}

}
