/*
 * Keeps the wheel's state as a clamped pixel offset, pos; moveTo derives the current item from it
 * and fires change events. Drags move pos directly through the gesture detector. Flings and
 * settling animate pos with a Scroller, and computeScroll feeds each step back into moveTo. settle
 * snaps to the nearest item once the finger is up and no animation runs. Scrolling listeners hear
 * one start and, when the wheel rests on an item, one finish.
 */
package com.dm.ui.widget.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing five {@link WheelAdapter} items with the current one in the middle
 * between two lines. Dragging or flinging turns it; it always comes to rest on an item.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    /** Scroll position in pixels: item i is centred at i * itemHeight. */
    private int pos;
    private boolean scrolling;
    private final int itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final GestureDetector gestures;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        // Rows are 2.2 times the 18sp text size; every offset and the measured height derive from
        // this value.
        itemHeight = (int) (paint.getTextSize() * 2.2f);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching stops a running fling or settle, so the wheel follows the finger from
                // where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                startScrolling();
                // dy is the previous minus the current touch position. Dragging up gives a
                // positive dy, which raises pos and brings later items to the centre.
                moveTo(pos + (int) dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                startScrolling();
                // The velocity is negated so it matches pos growing upward. The fling is bounded
                // to 0..maxPos, and computeScroll then drives it.
                scroller.fling(0, pos, 0, (int) -vy, 0, 0, 0, maxPos());
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Resetting to item 0 fires no change event when the current item was already 0.
        setCurrentItem(0);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Turns the wheel to the item (kept within the adapter's range). */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        moveTo(index * itemHeight);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int maxPos() {
        // The offset of the last item's centre, 0 with no items; for example, 10 items of 40px
        // give 360.
        return Math.max(0, count() - 1) * itemHeight;
    }

    /** Moves to the pixel position, updating the current item and telling the changing listeners. */
    private void moveTo(int p) {
        // Clamping keeps pos over the items, and the item is pos rounded to the nearest row. With
        // itemHeight 40, pos 59 gives (59+20)/40 = 1 and pos 60 gives 2.
        pos = Math.max(0, Math.min(p, maxPos()));
        int item = (pos + itemHeight / 2) / itemHeight;
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            for (OnWheelChangedListener l : changingListeners)
                l.onChanged(this, old, item);
        }
        invalidate();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners)
                l.onScrollingStarted(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        int action = event.getAction();
        // While a fling still runs, settling waits until computeScroll sees the scroller finish.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished())
            settle();
        return true;
    }

    /** Scrolls to the nearest item, or ends the scrolling when already on one. */
    private void settle() {
        int target = currentItem * itemHeight;
        if (pos != target) {
            // Animates to the item's centre. When this ends, computeScroll calls settle again,
            // which finds pos on target and reports the scrolling finished.
            scroller.startScroll(0, pos, 0, target - pos);
            invalidate();
        } else if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : scrollingListeners)
                l.onScrollingFinished(this);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY());
            if (scroller.isFinished())
                settle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float w = 0;
        for (int i = 0; i < count(); i++)
            w = Math.max(w, paint.measureText(adapter.getItem(i)));
        // The width fits the widest item text plus one row height of margin and the padding; the
        // height fits five rows.
        setMeasuredDimension(resolveSize((int) w + itemHeight + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        // One row beyond the visible five is drawn on each side, so partly shown rows appear while
        // the wheel turns.
        int first = Math.max(0, currentItem - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(count() - 1, currentItem + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
            // Item i is placed i * itemHeight down the list, shifted up by pos and centred on cy.
            // Subtracting textOffset, half of descent plus ascent, centres the glyphs vertically
            // on that point.
            canvas.drawText(adapter.getItem(i), cx, cy + i * itemHeight - pos - textOffset, paint);
        }
        paint.setColor(Color.LTGRAY);
        // The two lines bracket the middle row, half a row above and below the centre.
        canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, paint);
        canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, paint);
    }
}
