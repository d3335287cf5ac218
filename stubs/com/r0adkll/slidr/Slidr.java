package com.r0adkll.slidr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.r0adkll.slidr.model.SlidrConfig;

/**
 * Stand-in for the swipe-back library (not served by any registry here): {@link #attach} wraps the activity's
 * content in a panel that follows a rightward drag, draws the scrim in the uncovered strip and closes the activity
 * when released past the distance threshold or flung faster than the velocity threshold.
 */
public final class Slidr {

	private Slidr() {
	}

	/**
	 * Returns nothing in this stub, unlike the library's attach, which returns an interface for
	 * locking and unlocking the slide.
	 */
	public static void attach(Activity activity, SlidrConfig config) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeViewAt(0);
		// the window background moves onto the content so it slides with it
		content.setBackground(decor.getBackground());
		decor.setBackground(null);
		Panel panel = new Panel(activity, config);
		panel.addView(content);
		decor.addView(panel, 0, new ViewGroup.LayoutParams(-1, -1));
	}

	/** The drag panel holding the activity's content. */
	private static class Panel extends FrameLayout {

		private final Activity activity;
		private final SlidrConfig config;
		private final int slop;
		private VelocityTracker tracker;
		private float downX, downY;
		private boolean dragging;

		Panel(Activity activity, SlidrConfig config) {
			super(activity);
			this.activity = activity;
			this.config = config;
			slop = (int) (ViewConfiguration.get(activity).getScaledTouchSlop() / config.getSensitivity());
			setWillNotDraw(false);
		}

		private View content() {
			return getChildAt(0);
		}

		/** Tracks the gesture; true once it is a rightward drag past the touch slop. */
		private boolean track(MotionEvent e) {
			if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downX = e.getX();
				downY = e.getY();
				dragging = false;
				if (tracker != null) {
					tracker.recycle();
				}
				tracker = VelocityTracker.obtain();
			} else if (!dragging && e.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float dx = e.getX() - downX;
				dragging = dx > slop && dx > Math.abs(e.getY() - downY);
			}
			if (tracker != null) {
				tracker.addMovement(e);
			}
			return dragging;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent e) {
			return track(e);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			track(e);
			int action = e.getActionMasked();
			if (action == MotionEvent.ACTION_MOVE && dragging) {
				slideTo(Math.max(0, e.getX() - downX));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				tracker.computeCurrentVelocity(1000);
				float v = tracker.getXVelocity();
				tracker.recycle();
				tracker = null;
				if (dragging && action == MotionEvent.ACTION_UP && (v > config.getVelocityThreshold()
						|| content().getTranslationX() > config.getDistanceThreshold() * getWidth())) {
					slideTo(getWidth());
					activity.finish();
					activity.overridePendingTransition(0, 0);
				} else {
					slideTo(0);
				}
				dragging = false;
			}
			return true;
		}

		private void slideTo(float x) {
			content().setTranslationX(x);
			invalidate();
		}

		/** Draws the scrim left of the content, its alpha going from start to end as the content slides. */
		@Override
		protected void onDraw(Canvas canvas) {
			float x = getChildCount() > 0 ? content().getTranslationX() : 0;
			if (x > 0) {
				float f = x / getWidth();
				float a = config.getScrimStartAlpha() + (config.getScrimEndAlpha() - config.getScrimStartAlpha()) * f;
				canvas.save();
				canvas.clipRect(0, 0, x, getHeight());
				canvas.drawColor((int) (a * 255) << 24 | config.getScrimColor() & 0xffffff);
				canvas.restore();
			}
		}
	}
}
