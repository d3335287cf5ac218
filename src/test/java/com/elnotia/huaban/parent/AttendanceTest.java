/*
 * Each test logs in and usually marks attendance as paid on the server, since unpaid accounts get
 * no records. The day screen moves by its previous, next and today buttons and by a calendar
 * dialog. It never goes before its first day, even across a pause and resume. The photo pager is
 * driven by simulated drags: dragging past its ends swaps in a neighbouring day. The month
 * calendar opens a day, and keeps its marks when paged away and back. TODAY and the calendar
 * picking come from FoodMenuTest.
 */
package com.elnotia.huaban.parent;

import static com.elnotia.huaban.parent.FoodMenuTest.TODAY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.GridView;
import android.widget.TextView;

import com.elnotia.huaban.parent.calendar.CalendarView;
import com.meldeto.ActImgWithDotViewer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;


import android.support.v4.view.ViewPager;

import java.time.Duration;
import java.util.List;
import java.util.Set;

/** Pick-up records of a day, the photo pager that crosses days, and the month calendar. */
public class AttendanceTest extends AppTestBase {
    static String url(String pic) {
        // Expected image URLs are built the same way the server serves its files: the server
        // address, /files/, the name and .png.
        return Config.server + "/files/" + pic + ".png";
    }

    /** Waits until the day screen shows day (offset from today) with n records. */
    static GridView shows(ActAttendanceDate a, int day, int n) {
        TextView txt = a.findViewById(R.id.txt);
        GridView g = a.findViewById(R.id.gridview);
        // Both the date text and the record count must match. Otherwise a grid still holding the
        // previous day could satisfy the wait.
        waitFor(() -> txt.getText().toString().equals(TODAY.plusDays(day).toString()) && g.getAdapter().getCount() == n);
        return g;
    }

    static Intent opens(ActAttendanceDate a, GridView g, int item) {
        g.performItemClick(null, item, 0);
        // Returns null when the click starts nothing, as for a record without a picture.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void dayRecordsStepAndOpenPhotos() {
        login();
        server.setAttendancePaid(true);
        ActAttendanceDate a = start(ActAttendanceDate.class);
        GridView g = shows(a, 0, 2);
        assertEquals("接送照片保留30天", ((TextView) a.findViewById(R.id.bar_txt)).getText().toString());
        // getView builds one cell directly, so it can be checked without laying out the grid.
        View text = g.getAdapter().getView(1, null, g);
        assertEquals("离园\n爸爸接走", ((TextView) text.findViewById(R.id.nopic)).getText().toString());
        // A record without a picture shows its text and hides the image view.
        assertEquals(View.GONE, text.findViewById(R.id.pic).getVisibility());
        assertEquals(View.VISIBLE, g.getAdapter().getView(0, null, g).findViewById(R.id.pic).getVisibility());
        assertEquals(null, opens(a, g, 1));
        Intent i = opens(a, g, 0);
        assertEquals(ActImgWithDotViewer.class.getName(), i.getComponent().getClassName());
        assertArrayEquals(new String[] {url("blue")}, i.getStringArrayExtra("image_urls"));

        a.findViewById(R.id.pre).performClick();
        shows(a, -1, 2);
        i = opens(a, g, 1);
        // The viewer gets all of the day's pictures, with the index of the one clicked.
        assertArrayEquals(new String[] {url("green"), url("red")}, i.getStringArrayExtra("image_urls"));
        assertEquals(1, i.getIntExtra("image_index", -1));
        a.findViewById(R.id.next).performClick();
        shows(a, 0, 2);
        // The header button opens the calendar dialog, where picking a day three back reloads that
        // day.
        a.findViewById(R.id.lib_base_header_bar_right).performClick();
        FoodMenuTest.pick(FoodMenuTest.calendar(), TODAY.minusDays(3));
        shows(a, -3, 2);
        a.findViewById(R.id.today).performClick();
        shows(a, 0, 2);
    }

    @Test
    public void dayRecordsStayOnTheFirstDay() {
        login();
        server.setAttendancePaid(true);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActAttendanceDate.class)
                .putExtra("date", TODAY.minusDays(3).toString());
        ActivityController<ActAttendanceDate> ac = Robolectric.buildActivity(ActAttendanceDate.class, in).setup();
        ActAttendanceDate a = ac.get();
        shows(a, -3, 2);
        a.findViewById(R.id.pre).performClick();
        // From three days back, one press of previous lands six days back.
        shows(a, -6, 2);
        a.findViewById(R.id.pre).performClick();
        // A second previous press at six days back leaves the day as it is. It still holds after a
        // pause and resume, which would reload the screen.
        ac.pause().resume();
        shows(a, -6, 2);
        a.findViewById(R.id.next).performClick();
        shows(a, -3, 2);
    }

    @Test
    public void monthCalendarFromExploreOpensADay() throws InterruptedException {
        login();
        server.setAttendancePaid(true);
        ActExplore e = ExploreTest.tab(ActExplore.class);
        e.findViewById(R.id.attendance).performClick();
        ActAttendance m = start(ActAttendance.class, next(e));
        // Picking a day in the month calendar starts the day screen with that date as an ISO
        // string.
        FoodMenuTest.pick(m.findViewById(R.id.cal_view), TODAY.minusDays(2));
        Intent i = next(m);
        assertEquals(TODAY.minusDays(2).toString(), i.getStringExtra("date"));
        shows(start(ActAttendanceDate.class, i), -2, 2);

        // paging away and back: the month left answers while the shown month's answer is held
        CalendarView c = m.findViewById(R.id.cal_view);
        // The threads that exist before paging are noted, so the request threads the page change
        // starts can be told apart.
        Set<Thread> old = Thread.getAllStackTraces().keySet();
        c.findViewById(R.id.pre).performClick();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Joining the new request threads makes sure the reply for the month left has been
            // posted before paging back.
            if (!old.contains(t) && t.getName().startsWith("Thread-")) t.join(5000); // its answer is posted
        }
        // The assertion runs while the server's monitor is held, so the dot two days back must
        // already be in the view's dates rather than come from a new reply.
        synchronized (server) {
            c.findViewById(R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ReflectionHelpers.<List<String>>getField(c, "dates").contains(TODAY.minusDays(2).toString()));
        }
    }

    @Test
    public void notPaidShowsNoRecordsUntilPaid() {
        login();
        ActAttendanceDate a = start(ActAttendanceDate.class);
        // The dialog opened last is the loading one; once it closes, the unpaid answer has been
        // handled.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals(0, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("", ((TextView) a.findViewById(R.id.bar_txt)).getText().toString());
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActHuabanAttImg.class).putExtra("image_index", 0);
        ViewPager p = start(ActHuabanAttImg.class, in).findViewById(R.id.viewpager);
        Dialog loading2 = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading2.isShowing());
        // Without paid attendance the photo pager never gets an adapter.
        assertEquals(null, p.getAdapter());

        server.setAttendancePaid(true);
        // The today button reloads, so records appear once the server reports the account as paid.
        a.findViewById(R.id.today).performClick();
        shows(a, 0, 2);
    }

    /** Glow edges, as on devices without the stretch effect (Robolectric's own shadow turns edge effects off). */
    @Implements(EdgeEffect.class)
    public static class GlowEdge {
        @Implementation
        protected int getCurrentEdgeEffectBehavior() {
            return 0; // EdgeEffect.TYPE_GLOW
        }
    }

    /** Lets frames finish the pager's scroll, then drags a finger across it by dx pixels. */
    static void drag(ViewPager v, float dx) {
        View root = v.getRootView();
        // Each pass idles a second of looper time and then draws the whole window into an
        // off-screen bitmap. This lets frame-driven scrolls and edge animations finish before the
        // next drag.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int k = 0; k < 2; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            root.draw(frame);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Events use the current uptime so the pager's velocity tracking sees real times. The
        // finger moves dx/5 every 10 ms and lifts at 60 ms; with dx = 300 it passes 60, 120, 180,
        // 240 and 300 px.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 5; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x + dx * k / 5, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    static ViewPager pager(int day, int count, int item) {
        // The pager opens on the given day's first picture, and the wait checks both the page
        // count and the current page.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActHuabanAttImg.class)
                .putExtra("image_index", 0).putExtra("dateStr", TODAY.plusDays(day).toString());
        ViewPager p = start(ActHuabanAttImg.class, in).findViewById(R.id.viewpager);
        pagerShows(p, count, item);
        return p;
    }

    static void pagerShows(ViewPager p, int count, int item) {
        waitFor(() -> p.getAdapter() != null && p.getAdapter().getCount() == count && p.getCurrentItem() == item);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = GlowEdge.class)
    public void photoPagerMovesToTheNextAndPreviousDay() {
        login();
        server.setAttendancePaid(true);
        ViewPager p = pager(0, 1, 0);
        // Dragging right on the first page goes past its start and loads the day before. That day
        // has two pictures, and the pager opens on the last one, item 1.
        drag(p, 300);
        pagerShows(p, 2, 1);
        // Dragging left past the last page goes back to today's single picture, shown from the
        // start.
        drag(p, -300);
        pagerShows(p, 1, 0);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = GlowEdge.class)
    public void photoPagerStopsAtTheFirstDay() {
        login();
        server.setAttendancePaid(true);
        ViewPager p = pager(-6, 1, 0);
        // Six days back is the first day, so a drag toward earlier days only gives the
        // no-more-data toast.
        drag(p, 300);
        assertEquals("没有更多数据了", waitForToast());
        drag(p, -300);
        // Dragging forward loads five days back and opens on its first picture.
        pagerShows(p, 2, 0);
        // the other child has no records on the day before: its pages go
        MainContext.setCurrentStudentIndex(1);
        // For the second child the day before has nothing, so the drag leaves the pager with no
        // pages.
        drag(p, 300);
        waitFor(() -> p.getChildCount() == 0);
    }
}
