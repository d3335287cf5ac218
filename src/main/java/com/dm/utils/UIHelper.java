package com.dm.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

/**
 * Small UI helpers: toasts, focus, soft keyboard, list height, scrolling.
 */
public class UIHelper {

    /**
     * Must run on a thread with a Looper, usually the main thread.
     */
    public static void makeToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Makes the view focusable (also in touch mode) and gives it focus. */
    public static void requestFocus(View view) {
        view.setFocusable(true);
        // Without this, requestFocus fails while the device is in touch mode.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /** Shows the soft keyboard for the view. */
    public static void showInputMethodFromView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Takes effect only for a view that holds input focus (see requestFocus).
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the soft keyboard from the view's window. */
    public static void hideSoftInputFromWindow(View view) {
        InputMethodUtils.hideSoftInput(view);
    }

    /** Hides the soft keyboard from the activity's focused view. */
    public static void hideSoftInputFromWindow(Activity activity) {
        InputMethodUtils.hideSoftInput(activity);
    }

    /** Sets the list's height to the sum of its rows and dividers, for a list inside a scrolling parent. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // With no adapter the height is left unchanged.
        if (adapter == null)
            return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A new row each time (no recycled view); UNSPECIFIED lets it report its natural
            // height.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        // The list must already have layout params, so it must be inside a layout.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 40 px with 1 px dividers give 122.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** Scrolls to the bottom when direction is positive, else to the top. */
    public static void scroll(ScrollView scrollView, int direction) {
        // Direction 0 counts as up.
        scrollView.fullScroll(direction > 0 ? View.FOCUS_DOWN : View.FOCUS_UP);
    }
}
