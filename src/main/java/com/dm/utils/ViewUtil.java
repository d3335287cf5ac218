package com.dm.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.adapter.ValueFix;
import com.dm.ioc.Ioc;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a value in a view: text through the bound {@link ValueFix}, images from a URL (Universal
 * Image Loader), a drawable resource id, a Drawable or a Bitmap.
 */
public class ViewUtil {

    public static void bindView(View view, Object value) {
        bindView(view, value, null);
    }

    /**
     * A TextView shows ValueFix.fix(value, fixKey) ("" for null); an ImageView shows an Integer as a
     * drawable resource, a Drawable or Bitmap as it is, and anything else as an image URL loaded with
     * ValueFix.imageOptions(fixKey).
     */
    public static void bindView(View view, Object value, String fixKey) {
        // Views that are neither TextView nor ImageView are left unchanged.
        if (view instanceof TextView) {
            // Every value goes through the ValueFix bound in Ioc, Strings too; a null fixKey is
            // passed on as it is.
            Object text = Ioc.get(ValueFix.class).fix(value, fixKey);
            ((TextView) view).setText(text == null ? "" : text.toString());
        } else if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            // Checked before the URL case, so an Integer is always a resource id, never a URL.
            if (value instanceof Integer)
                iv.setImageResource((Integer) value);
            else if (value instanceof Drawable)
                iv.setImageDrawable((Drawable) value);
            else if (value instanceof Bitmap)
                iv.setImageBitmap((Bitmap) value);
            else
                ImageLoader.getInstance().displayImage(value == null ? null : value.toString(), iv,
                        Ioc.get(ValueFix.class).imageOptions(fixKey));
        }
    }
}
