package com.dm.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Turns raw values into display text and names image loader options; the app binds its
 * implementation through Ioc.
 */
public interface ValueFix {

    /** The value to show for field (a key such as "temperature"). */
    Object fix(Object old, String field);

    /** Image loader options for key (such as "round"). */
    DisplayImageOptions imageOptions(String key);
}
