package com.dm.ui.widget.swiplist;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu revealed by swiping a list row: its item views, filled in by a {@link SwipeMenuCreator}.
 */
public class SwipeMenu {

    private final Context context;
    private final List<View> menuItems = new ArrayList<View>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(View item) {
        menuItems.add(item);
    }

    public List<View> getMenuItems() {
        // The list itself, not a copy: changes through it change the menu.
        return menuItems;
    }
}
