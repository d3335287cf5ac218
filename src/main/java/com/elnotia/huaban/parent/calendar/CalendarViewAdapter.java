package com.elnotia.huaban.parent.calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages for CalendarView's ViewPager: 997 pages (498 is the middle) shown by reusing the given
 * views in turn, page p by views[p % views.length].
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {
	private V[] views;

	public CalendarViewAdapter(V[] views) {
		this.views = views;
	}

	public V[] getAllItems() {
		return views;
	}

	@Override
	public int getCount() {
		// Starting in the middle leaves about 498 months of swiping each way; beyond that the
		// pager stops.
		return 997;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With the default offscreen limit the pager holds 3 pages, so fewer than 3 views would
		// pull a view from a page still in use.
		V view = views[position % views.length];
		// addView throws if the view still has a parent, so it is detached from its earlier page
		// first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	/** The views are reused by later pages, so they stay in the pager. */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
