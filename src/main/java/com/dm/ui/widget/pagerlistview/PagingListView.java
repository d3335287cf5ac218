package com.dm.ui.widget.pagerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its {@link Pagingable} for more items when the last item comes into view,
 * while more remain and no load is running. {@link #onFinishLoading} ends a load and says whether
 * more remain (nothing remains until it is first called).
 */
public class PagingListView extends ListView {

    /** Loads the next page, then calls onFinishLoading. */
    public interface Pagingable {
        void onLoadMoreItems();
    }

    private boolean isLoading;
    /**
     * false until onFinishLoading is first called, so no page is asked for before that.
     */
    private boolean hasMoreItems;
    private Pagingable pagingableListener;

    public PagingListView(Context context) {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list never loads. Example: first 10, visible 5, total 15 reaches the
                // end, since 15 >= 15.
                if (pagingableListener != null && !isLoading && hasMoreItems && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Set before the call, so the repeated onScroll calls during a load don't ask
                    // again.
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    /** Ends the running load; hasMoreItems tells whether another page may be asked for. */
    public void onFinishLoading(boolean hasMoreItems) {
        // Both flags change together; false stops all further loads until called again with true.
        this.hasMoreItems = hasMoreItems;
        isLoading = false;
    }
}
