/*
 * Drives the activities screen under Robolectric against the server the base class starts: the
 * list loads more pages as it scrolls, rows take likes and comments through a popup, and their
 * pictures open a viewer. A calendar dialog marks days with activities and filters the list by a
 * picked day. Only one's own comments can be deleted, and pull-to-refresh ends even when the
 * server refuses the request. Each test logs in first and waits on the main looper for answers.
 * The static helpers here are reused by the other screen tests.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.huaban.parent.bean.Acti;
import com.elnotia.huaban.parent.calendar.CalendarCard;
import com.elnotia.huaban.parent.calendar.CalendarViewAdapter;
import com.meldeto.ActImgWithDotViewer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class ActActivityTest extends AppTestBase {

    /** Row i of the list, scrolled into view. */
    static View row(ListView lv, int i) {
        // setSelection scrolls row i into the laid-out children, and idling runs that layout.
        // getChildAt counts from the first visible child, so with rows 3 to 7 on screen row 4 is
        // child 1.
        lv.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        return lv.getChildAt(i - lv.getFirstVisiblePosition());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The content of the comment popup the screen last opened. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Long-presses comment c: the context menu dialog that opens, or null. */
    static AlertDialog longPress(ListView coms, int c) {
        // Without the reset, getLatestAlertDialog would still return a dialog from an earlier
        // press, and the null check for a foreign comment could not pass.
        ShadowDialog.reset();
        coms.showContextMenuForChild(coms.getChildAt(c));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pagesLikeCommentAndPictures() {
        login();
        ActActivity a = start(ActActivity.class);
        // The first page holds 5 rows. Scrolling to the last row asks for the next page, which
        // brings the count to 10.
        ListView lv = rows(a, R.id.listview, 5);
        row(lv, 4);
        waitFor(() -> lv.getAdapter().getCount() == 10);
        row(lv, 9);
        waitFor(() -> lv.getAdapter().getCount() == 12); // last_page 3
        assertEquals("晨间律动", text(row(lv, 1), R.id.title));
        row(lv, 1).findViewById(R.id.like).performClick();
        // The like names change only after the server answers, so the row is fetched again on each
        // poll.
        waitFor(() -> text(row(lv, 1), R.id.like_names).equals("王老师，林晓"));
        row(lv, 1).findViewById(R.id.comment).performClick();
        ((EditText) popup().findViewById(R.id.edittext)).setText("真棒");
        popup().findViewById(R.id.send).performClick();
        assertEquals("评论成功", waitForToast());
        ListView coms = row(lv, 1).findViewById(R.id.comment_list);
        // The new comment sits at child 1 of the row's inline list, after the one comment the row
        // already had.
        assertEquals("真棒", text(coms.getChildAt(1), R.id.content));
        GridView g = row(lv, 1).findViewById(R.id.pic_grid);
        // Clicking grid item 1 should start the viewer with all of the row's image URLs and index
        // 1, so the URL at that index must be the second picture.
        g.performItemClick(g.getChildAt(1), 1, 1);
        Intent i = next(a);
        assertEquals(ActImgWithDotViewer.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getStringArrayExtra("image_urls")[i.getIntExtra("image_index", -1)].endsWith("/green.png"));
        assertEquals("晨间律动", i.getStringExtra("title"));
    }

    /** The month card the calendar dialog shows. */
    static CalendarCard card(Dialog d) {
        ViewPager vp = d.findViewById(R.id.viewpager);
        // The adapter keeps three cards and reuses them in turn as pages change. The current item
        // modulo 3 picks the one on screen, so item 500 gives card 2.
        return (CalendarCard) ((CalendarViewAdapter<?>) vp.getAdapter()).getAllItems()[vp.getCurrentItem() % 3];
    }

    /** Taps day d (of the month the card shows) in the middle of its cell. */
    static void tap(CalendarCard c, LocalDate d) {
        // getValue is 1 for Monday through 7 for Sunday, so % 7 puts Sunday in column 0. For a
        // month starting on a Wednesday (3), day 10 gives cell 3 + 9 = 12.
        int i = d.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + d.getDayOfMonth() - 1;
        // The card is split into seven equal rows and the touch skips the top one. Cell 12 lands
        // at column 5 and row 1 of the days, so x = 5.5·w/7 and y = 2.5·h/7.
        float x = (i % 7 + 0.5f) * c.getWidth() / 7, y = (i / 7 + 1.5f) * c.getHeight() / 7;
        // A down and an up at the same point make a tap, and idling lets the card's click run.
        c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog calendar(ActActivity a) {
        a.findViewById(R.id.lib_base_header_bar_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The days marked with a dot on the card. */
    static List<?> marked(CalendarCard c) {
        try {
            // The card keeps its marked days in a private field, so it is read through reflection.
            Field f = CalendarCard.class.getDeclaredField("marked");
            f.setAccessible(true);
            return (List<?>) f.get(c);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void calendarMarksDaysAndFiltersByThePickedDay() {
        login();
        ActActivity a = start(ActActivity.class);
        ListView lv = rows(a, R.id.listview, 5);
        Dialog d = calendar(a);
        // The server's activities fall on the last eight days up to today. The expected marks are
        // those days that lie in the card's current month.
        LocalDate today = LocalDate.now(), y = today.minusDays(1);
        List<String> days = new ArrayList<>();
        for (LocalDate t = today.minusDays(8); !t.isAfter(today); t = t.plusDays(1)) {
            if (t.getMonth() == today.getMonth()) days.add(t.toString());
        }
        waitFor(() -> days.equals(marked(card(d))));
        // a day of this month without activities: only a toast
        LocalDate free = today.plusDays(1).getMonth() == today.getMonth() ? today.plusDays(1) : today.withDayOfMonth(1);
        tap(card(d), free);
        assertEquals(free.getMonthValue() + "月" + free.getDayOfMonth() + "日没有记录", ShadowToast.getTextOfLatestToast());
        // On the 1st, yesterday lies in the previous month. The card is paged back first, and the
        // test waits for that month's marks to load.
        if (y.getMonth() != today.getMonth()) {
            d.findViewById(R.id.pre).performClick();
            waitFor(() -> marked(card(d)) != null);
        }
        tap(card(d), y);
        // Tapping a marked day reloads the list with only that day's two activities and closes the
        // dialog.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("户外游戏", ((Acti) lv.getAdapter().getItem(0)).A_title);
        assertEquals("绘本阅读", ((Acti) lv.getAdapter().getItem(1)).A_title);
        assertFalse(d.isShowing());
        // The dialog was dismissed, so the calendar is opened again before tapping today.
        tap(card(calendar(a)), today); // today clears the filter
        waitFor(() -> lv.getAdapter().getCount() == 5);
    }

    /** Pulls the list down past the header and lets go. */
    static void pull(View ptr) {
        // The finger goes down at y = 50, moves 20 times by 30 px to y = 650, then lifts. That is
        // far past the header height, so the release starts a refresh.
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 20; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, 100, 50 + i * 30, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 420, MotionEvent.ACTION_UP, 100, 650, 0));
        // the header's scroll animation reposts itself until the (paused) clock passes its end
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
    }

    /** On a screen whose requests the server refuses, a pull's refresh still ends. */
    static void refusedPullEnds(PtrFrameLayout ptr) {
        ptr.setLoadingMinTime(0); // an end put off would wait for the paused clock
        ptr.setDurationToCloseHeader(0); // an animation started while idling would never end
        pull(ptr);
        // The pull must actually have started a refresh; otherwise the wait below would pass
        // without testing anything.
        assertTrue(ptr.isRefreshing());
        waitFor(() -> !ptr.isRefreshing());
    }

    @Test
    public void onlyOwnCommentsCanBeDeletedAndPullRefreshes() throws Exception {
        login();
        ActActivity a = start(ActActivity.class);
        ListView lv = rows(a, R.id.listview, 5);
        assertEquals("绘本阅读", text(row(lv, 3), R.id.title));
        // A comment by another user opens no menu, so nothing new is shown after the reset.
        assertNull(longPress(row(lv, 3).findViewById(R.id.comment_list), 1)); // 果果爸爸's: no menu
        AlertDialog m = longPress(row(lv, 3).findViewById(R.id.comment_list), 0);
        assertEquals("删除此评论", String.valueOf(m.getListView().getAdapter().getItem(0)));
        shadowOf(m).clickOnItem(0);
        assertEquals("评论已删除", waitForToast());
        assertEquals(1, ((ListView) row(lv, 3).findViewById(R.id.comment_list)).getAdapter().getCount());
        Object before = lv.getAdapter().getItem(3);
        // The list is scrolled back to the top, because the pull only reaches the header from
        // there.
        row(lv, 0);
        pull(a.findViewById(R.id.ptr));
        // A refresh replaces the row objects, so the item at 3 being a different instance shows
        // that the reload happened.
        waitFor(() -> lv.getAdapter().getCount() == 5 && lv.getAdapter().getItem(3) != before);
        // The reloaded comments come from the server, which shows that the deletion was stored and
        // not only removed locally.
        assertEquals("603", ((Acti) lv.getAdapter().getItem(3)).comment.comment_list.get(0).AC_id);
        assertEquals(1, ((Acti) lv.getAdapter().getItem(3)).comment.comment_list.size());
        // writeObject throws NotSerializableException if the item or any comment in it cannot be
        // serialized, which would fail the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(lv.getAdapter().getItem(3)); // with its comments
    }

    @Test
    public void refusedRefreshEnds() {
        login();
        // The user and children are kept, but the token is replaced, so the server refuses the
        // screen's requests.
        MainContext.setCurrentUserAndToken(MainContext.getCurrentUser(), MainContext.getStudents(), "expired");
        refusedPullEnds(start(ActActivity.class).findViewById(R.id.ptr));
    }
}
