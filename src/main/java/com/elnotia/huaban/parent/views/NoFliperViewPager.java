/*
 * ViewPager whose leftward or rightward drags can each be switched off. While a flag is false,
 * move events in that direction are consumed before ViewPager sees them.
 */
package com.elnotia.huaban.parent.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class NoFliperViewPager extends ViewPager {
	
	/**
	 * Both directions are allowed until a setter turns one off.
	 */
	private boolean isFliperLeft = true;
	private boolean isFliperRight = true;
	private float x;
	private float moveX;
	
	
	public NoFliperViewPager(Context context) {
		super(context);
	}
	public NoFliperViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean isFliperRight() {
		return isFliperRight;
	}
	public void setFliperRight(boolean isFliperRight) {
		this.isFliperRight = isFliperRight;
	}
	public boolean isFliperLeft() {
		return isFliperLeft;
	}
	public void setFliperLeft(boolean isFliperLeft) {
		this.isFliperLeft = isFliperLeft;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down on a clickable child never reaches onTouchEvent, so the start point is kept here too.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			x = ev.getX();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			break;
		
		case MotionEvent.ACTION_MOVE:
			moveX = ev.getX();
			// Direction is measured from the down point. A zero offset counts as a rightward drag.
			if (moveX - x < 0) {
				Log.e("NoFliperViewPager", "向左滑动");
				if (!isFliperLeft) {
					// Returning true consumes the move so the pager does not scroll. Down and up
					// events still reach ViewPager.
					return true;
				}
			} else {
				if (!isFliperRight) {
					return true;
				}
				Log.e("NoFliperViewPager", "向右滑动");
			}
			
			break;

		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

}
