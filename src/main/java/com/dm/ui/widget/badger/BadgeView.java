package com.dm.ui.widget.badger;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView shown as a badge on a round coloured background.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets a pill-shaped background of the color (a circle when the view is square). */
    @SuppressWarnings("deprecation")
    public void setBadgeBackgroundColor(int color) {
        // A new drawable on each call, so views never share one background.
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        // larger than any badge: the drawable clamps it to half the shorter side
        d.setCornerRadius(10000);
        // setBackgroundDrawable is deprecated, hence the SuppressWarnings above.
        setBackgroundDrawable(d);
    }
}
