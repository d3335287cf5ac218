/*
 * Adapts a list of ActiComment to rows inflated from item_acti_comment, filling the name and
 * content text views and reusing a recycled row when the list view passes one.
 */
package com.elnotia.huaban.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotia.huaban.parent.R;
import com.elnotia.huaban.parent.bean.ActiComment;

import java.util.List;

/**
 * Comments of one activity as "name： content" rows; it shows the list it is given, so changes
 * made to that list appear after notifyDataSetChanged.
 */
public class CommentsAdapter extends BaseAdapter {
	private List<ActiComment> list;
	private LayoutInflater inflater;

	public CommentsAdapter(List<ActiComment> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		// Ids are positions, so an id points to a different comment once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			// The parent is passed with attachToRoot false so the row gets layout params from the
			// parent without being added to it; the list view adds it.
			v = inflater.inflate(R.layout.item_acti_comment, parent, false);
		}
		ActiComment c = list.get(position);
		((TextView) v.findViewById(R.id.name)).setText(c.AC_P_name + "：");
		((TextView) v.findViewById(R.id.content)).setText(c.AC_content);
		return v;
	}
}
