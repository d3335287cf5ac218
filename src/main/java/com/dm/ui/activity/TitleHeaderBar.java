package com.dm.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dm.dlib.R;

/**
 * The header bar BaseActivity puts above each screen: left back button, centre title and a right
 * container (id lib_base_header_bar_right) for a screen's own view.
 */
public class TitleHeaderBar {

    /**
     * Set once by the constructor; the casts need the layout's views to be a ViewGroup, ViewGroup
     * and TextView, or it throws ClassCastException.
     */
    private final ViewGroup left;
    private final ViewGroup right;
    private final TextView title;

    /**
     * Package-private, so only classes in this package build the bar.
     */
    TitleHeaderBar(View root) {
        left = (ViewGroup) root.findViewById(R.id.lib_base_header_bar_left);
        right = (ViewGroup) root.findViewById(R.id.lib_base_header_bar_right);
        title = (TextView) root.findViewById(R.id.lib_base_header_bar_title);
    }

    public View getLeftViewContainer() {
        return left;
    }

    /** The right container; a click on it (not on a clickable child) reports its id. */
    public View getRightViewContainer() {
        return right;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** Puts view into the right container in place of what was there. */
    public void setCustomizedRightView(View view) {
        // Clearing first keeps at most one custom view in the container.
        right.removeAllViews();
        right.addView(view);
    }
}
