/*
 * Abstract base for an accordion that builds a header view and a content view for each position in
 * a list. getCount and getItem read that list directly. The expand and collapse handlers assume
 * that the header's parent holds the content as its child at index 1.
 */
package com.dm.ui.widget.accordion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class DAccordionAdapter<T> {
	protected List<T> list;
	protected Context context;


	public DAccordionAdapter(Context context, List<T> datas) {
		this.context = context;
		// Only the reference is stored, so later changes to the caller's list show up in getCount
		// and getItem.
		this.list = datas;
	}

	/**
	 * 获取header
	 * @param position
	 * @param convertHeader
	 * @return
     */
	public abstract View getHeaderView(int position, ViewGroup convertHeader);

	/**
	 * 获取body
	 * @param position
	 * @param convertContent
	 * @return
     */
	public abstract View getContentView(int position, ViewGroup convertContent);

	public int getCount() {
		return list.size();
	}

	public T getItem(int position) {
		return list.get(position);
	}

	/**
	 * Every position is visible by default; subclasses override this to hide rows.
	 */
	public int getVisibility(int position){
		return View.VISIBLE;
	}


	/**
	 * 设置折叠、展开状态
	 * @param position
	 * @param head
     */
	public void onExpanded(int position,View head){
		// head must already be attached to a ViewGroup parent, or getParent fails the cast or
		// returns null.
		ViewGroup lay = (ViewGroup)head.getParent();
		lay.getChildAt(1).setVisibility(View.VISIBLE);
	}
	public void onCollapsed(int position,View head){
		ViewGroup lay = (ViewGroup)head.getParent();
		// GONE also removes the content from the layout, so the row shrinks to the height of its
		// header.
		lay.getChildAt(1).setVisibility(View.GONE);
	}

}
