package com.elnotia.huaban.parent.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One month drawn as a grid: a weekday row (Sunday first) and up to six weeks. Today is circled
 * and the dates given to setData get a dot. A tap on a day is reported through clickDate; each
 * month shown is reported through changeDate. The cards of one listener share the month shown,
 * so leftSlide/rightSlide on the card coming into view move it one month from the last one shown.
 */
public class CalendarCard extends View {

	/**
	 * Sunday first, matching firstCol below.
	 */
	private static final String WEEK = "日一二三四五六";
	private static final int TEXT = 0xFF4A4A4A, MARK = 0xFFFF8A3D;
	/** Month shown per listener, as year * 12 + month index (0 to 11). */
	private static final Map<OnCellClickListener, Integer> SHOWN = new WeakHashMap<OnCellClickListener, Integer>();

	private final OnCellClickListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private List<String> marked;
	private int year, month, firstCol, days;
	private float downX, downY;

	public CalendarCard(Context context, OnCellClickListener listener) {
		super(context);
		this.listener = listener;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextAlign(Paint.Align.CENTER);
		Calendar c = Calendar.getInstance();
		// A new card resets its listener's month to now; cards already built keep their drawn
		// month until their next update.
		SHOWN.put(listener, c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH));
		update();
	}

	/** Shows the month before the one last shown. */
	public void leftSlide() {
		// The listener field holds the key strongly, so the entry is still present here.
		SHOWN.put(listener, SHOWN.get(listener) - 1);
		update();
	}

	/** Shows the month after the one last shown. */
	public void rightSlide() {
		SHOWN.put(listener, SHOWN.get(listener) + 1);
		update();
	}

	/** Marks these dates (yyyy-MM-dd). */
	public void setData(List<String> dates) {
		marked = dates;
		invalidate();
	}

	private void update() {
		int shown = SHOWN.get(listener);
		// 121 gives year 10, month 2.
		year = shown / 12;
		month = shown % 12 + 1;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// Column of day 1: 0 for Sunday to 6 for Saturday.
		firstCol = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// 28 to 31.
		days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		listener.changeDate(new CustomDate(year, month, 1));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Seven rows: the weekday header plus six weeks, each cell a seventh of the width and
		// height.
		float cw = getWidth() / 7f, ch = getHeight() / 7f, r = Math.min(cw, ch) * 0.4f;
		paint.setTextSize(ch * 0.36f);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK.substring(i, i + 1), (i + 0.5f) * cw, 0.5f * ch + paint.getTextSize() / 3, paint);
		}
		Calendar n = Calendar.getInstance();
		String today = new CustomDate(n.get(Calendar.YEAR), n.get(Calendar.MONTH) + 1, n.get(Calendar.DAY_OF_MONTH)).toStandardString();
		for (int d = 1; d <= days; d++) {
			// Cell index in the weeks: with firstCol 3, day 5 is index 7, column 0 of the second
			// week.
			int i = firstCol + d - 1;
			float x = (i % 7 + 0.5f) * cw, y = (i / 7 + 1.5f) * ch;
			String date = new CustomDate(year, month, d).toStandardString();
			boolean isToday = date.equals(today);
			if (isToday) {
				paint.setColor(MARK);
				canvas.drawCircle(x, y, r, paint);
			}
			paint.setColor(isToday ? Color.WHITE : TEXT);
			canvas.drawText(String.valueOf(d), x, y + paint.getTextSize() / 3, paint);
			// Exact string match, so dates must be zero-padded yyyy-MM-dd.
			if (marked != null && marked.contains(date)) {
				paint.setColor(isToday ? Color.WHITE : MARK);
				canvas.drawCircle(x, y + r * 0.75f, r * 0.12f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// A tap counts only if the finger lifts within touchSlop of where it went down; the day is
		// taken from the down point.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(e.getX() - downX) < touchSlop
				&& Math.abs(e.getY() - downY) < touchSlop) {
			// Minus 1 skips the weekday header row.
			int row = (int) (downY / (getHeight() / 7f)) - 1;
			int d = row * 7 + (int) (downX / (getWidth() / 7f)) - firstCol + 1;
			if (row >= 0 && d >= 1 && d <= days) {
				listener.clickDate(new CustomDate(year, month, d));
			}
		}
		// Returning true claims the down, so the up is delivered here too.
		return true;
	}

	/** Told of a tapped day and of each month shown. */
	public interface OnCellClickListener {
		void clickDate(CustomDate date);

		void changeDate(CustomDate date);
	}
}
