/*
 * Single callback that receives a SwipeMenu to build.
 */
package com.dm.ui.widget.swiplist;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
