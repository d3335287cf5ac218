/*
 * Mirrors a ListAdapter as plain LinearLayout children. setAdapter moves the data-set observer to
 * the new adapter and rebuilds, and each later change or invalidation rebuilds again. A rebuild
 * drops all children and creates one view per item, wiring enabled items to performItemClick,
 * which forwards the click to the listener.
 */
package com.dm.ui.widget.linearlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout holding one child per adapter item, rebuilt whenever the adapter's data changes;
 * for short lists inside scrolling parents.
 */
public class LinearListView extends LinearLayout {

    /** Called when an item's view is clicked. */
    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener listener;

    /**
     * Both notifications rebuild every child, so each data change costs work in proportion to the
     * item count.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its changes no longer rebuild this view.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        setupChildren();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Calls the item click listener, if any; true when one was called. */
    public boolean performItemClick(View view, int position, long id) {
        if (listener == null)
            return false;
        // The click sound plays only when a listener exists to take the click.
        playSoundEffect(SoundEffectConstants.CLICK);
        listener.onItemClick(this, view, position, id);
        return true;
    }

    private void setupChildren() {
        removeAllViews();
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The index is copied into a final local for the click listener, while the id is read
            // from the adapter only when the click happens.
            final int position = i;
            // convertView is always null, so no view is reused between rebuilds.
            View child = adapter.getView(i, null, this);
            // Disabled items get no click listener and never reach performItemClick.
            if (adapter.isEnabled(i)) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performItemClick(v, position, adapter.getItemId(position));
                    }
                });
            }
            addView(child);
        }
    }
}
