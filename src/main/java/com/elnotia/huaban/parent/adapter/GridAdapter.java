/*
 * Turns each ActiImg into a centre-cropped ImageView loaded from its small URL through ViewUtil,
 * reusing recycled cells.
 */
package com.elnotia.huaban.parent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elnotia.huaban.parent.bean.ActiImg;
import com.dm.utils.ViewUtil;

import java.util.List;

/**
 * Thumbnails of an activity's pictures for its grid, each cell as tall as the grid's column is
 * wide.
 */
public class GridAdapter extends BaseAdapter {
	private List<ActiImg> pics;
	private Context context;

	public GridAdapter(List<ActiImg> pics, Context context) {
		this.pics = pics;
		this.context = context;
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ImageView img = (ImageView) v;
		if (img == null) {
			img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The size is set on every call, recycled cells too, so each cell follows the current
		// column width; a 120 px column gives a 120 by 120 px cell. The parent must be a GridView
		// for this cast.
		img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				((GridView) parent).getColumnWidth()));
		// The key goes as it stands to ValueFix.imageOptions, which picks the display options for
		// the URL load.
		ViewUtil.bindView(img, pics.get(position).AP_url_small, "defalut");
		return img;
	}
}
