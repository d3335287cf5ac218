/*
 * Walks the food menu screen through its days, using the previous, next and today buttons and the
 * calendar popup. Each step is checked by shows, which waits until the date label reads the
 * expected ISO day and the first meal matches. The test data gives menus only from three days back
 * to three days ahead, and they repeat every three days. So offsets 0, 3 and -3 share a first
 * meal, and the buttons stop at either end.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.adapter.BeanAdapter;
import com.elnotia.huaban.parent.bean.FoodMenu;
import com.elnotia.huaban.parent.calendar.CalendarView;
import com.elnotia.huaban.parent.calendar.CustomDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

/** The food menu shows a day's meals and steps by previous/next/today or a calendar pick. */
public class FoodMenuTest extends AppTestBase {
    /**
     * Read once per run, and every expected date is an offset from it.
     */
    static final LocalDate TODAY = LocalDate.now();

    /** The calendar of the popup just shown, once its marked days have arrived. */
    static CalendarView calendar() {
        Dialog d = ShadowDialog.getLatestDialog();
        CalendarView c = d.findViewById(R.id.cal_view);
        // dates is the calendar's private list of marked days, filled when the month's records
        // arrive.
        waitFor(() -> ReflectionHelpers.getField(c, "dates") != null);
        return c;
    }

    /** A day of this month that has no record, at least 13 days from today. */
    static CustomDate unmarked() {
        // Days after the 15th pick the 1st, and the others pick the 28th, which every month has.
        // On the 15th that is 13 days ahead and on the 16th 15 days back, both beyond the three
        // days that have menus.
        LocalDate d = TODAY.withDayOfMonth(TODAY.getDayOfMonth() > 15 ? 1 : 28);
        return new CustomDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    /** Picks day d, paging back a month first when d is in the last one; d must be marked. */
    static void pick(CalendarView c, LocalDate d) {
        // Only the previous month is reachable. Yesterday falls there when today is the 1st.
        if (d.getMonth() != TODAY.getMonth()) {
            c.findViewById(R.id.pre).performClick();
        }
        waitFor(() -> {
            List<String> marked = ReflectionHelpers.getField(c, "dates");
            // Marked days are held as ISO strings, the same form LocalDate.toString gives.
            return marked != null && marked.contains(d.toString());
        });
        c.clickDate(new CustomDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth()));
    }

    static void click(ActFoodMenu a, int id, int days, String first) {
        a.findViewById(id).performClick();
        shows(a, days, first);
    }

    static void shows(ActFoodMenu a, int days, String first) {
        TextView txt = a.findViewById(R.id.txt);
        BeanAdapter<?> ad = (BeanAdapter<?>) ((ListView) a.findViewById(R.id.listview)).getAdapter();
        // The label and the list both change only after the reply, so all three conditions are
        // awaited together.
        waitFor(() -> txt.getText().toString().equals(TODAY.plusDays(days).toString()) && ad.getCount() > 0
                && ((FoodMenu) ad.getItem(0)).CB_name.equals(first));
    }

    @Test
    public void menuStepsThroughDaysAndCalendar() {
        login();
        ActFoodMenu a = start(ActFoodMenu.class);
        shows(a, 0, "小米粥、鸡蛋");
        assertEquals(4, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        click(a, R.id.pre, -1, "豆浆、包子");
        click(a, R.id.next, 0, "小米粥、鸡蛋");
        click(a, R.id.next, 1, "牛奶、面包");
        click(a, R.id.today, 0, "小米粥、鸡蛋");

        a.findViewById(R.id.lib_base_header_bar_right).performClick();
        CalendarView c = calendar();
        CustomDate u = unmarked();
        c.clickDate(u);
        // A day without records only shows a toast, and the shown day stays today.
        assertEquals(u.month + "月" + u.day + "日没有记录", ShadowToast.getTextOfLatestToast());
        assertEquals(TODAY.toString(), ((TextView) a.findViewById(R.id.txt)).getText().toString());
        pick(c, TODAY.minusDays(1));
        shows(a, -1, "豆浆、包子");
        // Picking a marked day loads it and closes the popup.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuStopsAtTheFirstAndLastDay() {
        login();
        ActFoodMenu a = start(ActFoodMenu.class);
        shows(a, 0, "小米粥、鸡蛋");
        click(a, R.id.next, 1, "牛奶、面包");
        click(a, R.id.next, 2, "豆浆、包子");
        click(a, R.id.next, 3, "小米粥、鸡蛋");
        // At three days ahead, next does nothing, which the following pre proves by landing on day
        // 2.
        a.findViewById(R.id.next).performClick();
        click(a, R.id.pre, 2, "豆浆、包子");
        click(a, R.id.today, 0, "小米粥、鸡蛋");
        click(a, R.id.pre, -1, "豆浆、包子");
        click(a, R.id.pre, -2, "牛奶、面包");
        click(a, R.id.pre, -3, "小米粥、鸡蛋");
        // Likewise pre stops at three days back, and next then reaches day -2.
        a.findViewById(R.id.pre).performClick();
        click(a, R.id.next, -2, "牛奶、面包");
    }
}
