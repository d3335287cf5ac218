/*
 * Opens the explore tab as a child of the main screen and clicks each entry. Each entry must start
 * its matching screen, except the two that are not open yet, which show a toast and start nothing.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The explore tab opens each of its screens; near and baijia are not open yet. */
public class ExploreTest extends AppTestBase {
    /** A tab child of ActMain, built as its TabHost would (Robolectric does not start tab children). */
    static <T extends Activity> T tab(Class<T> cls) {
        ActMain main = start(ActMain.class);
        ActivityController<T> c = Robolectric.buildActivity(cls);
        // Setting the parent before setup lets the child reach ActMain through getParent while it
        // is being created.
        shadowOf(c.get()).setParent(main);
        return c.setup().get();
    }

    @Test
    public void exploreOpensItsScreens() {
        login();
        ActExplore e = tab(ActExplore.class);
        // ids and to are paired by index, so both arrays must keep the same length and order.
        int[] ids = {R.id.activity, R.id.act_class, R.id.food_menu, R.id.baby_ping, R.id.health, R.id.cam, R.id.attendance};
        Class<?>[] to = {ActActivity.class, ActClasss.class, ActFoodMenu.class, ActTRemark.class, ActHealth.class,
                ActCameras.class, ActAttendance.class};
        for (int i = 0; i < ids.length; i++) {
            e.findViewById(ids[i]).performClick();
            assertEquals(to[i].getName(), next(e).getComponent().getClassName());
        }
        assertEquals("考勤", ((android.widget.TextView) e.findViewById(R.id.attendance)).getText().toString());
        for (int id : new int[] {R.id.near, R.id.baijia}) {
            // Reset so that waitForToast waits for this click's toast and not the previous
            // entry's.
            ShadowToast.reset();
            e.findViewById(id).performClick();
            assertEquals("暂未开放", waitForToast());
            assertEquals(null, shadowOf(e).getNextStartedActivity());
        }
    }
}
