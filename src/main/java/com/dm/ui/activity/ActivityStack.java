package com.dm.ui.activity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The live BaseActivity and BaseFrgActivity instances, in creation order.
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstanse() {
        return INSTANCE;
    }

    void add(Activity activity) {
        activities.add(activity);
    }

    void remove(Activity activity) {
        activities.remove(activity);
    }

    /** The newest live instance of cls that is not finishing, or null. */
    public Activity getActivityByClass(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (a.getClass() == cls && !a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /** Finishes every registered activity. */
    public void exit(Context context) {
        for (Activity a : new ArrayList<Activity>(activities)) {
            a.finish();
        }
    }
}
