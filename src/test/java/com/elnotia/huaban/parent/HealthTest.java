/*
 * Exercises the health screen and the temperature list against the server's records for the
 * logged-in child. It checks the values shown, the colour each reading gets, and where the "more"
 * button leads depending on whether a health screen is still open. A second test swaps in a token
 * the server refuses. It checks that the screens stay empty and show the server's message. The
 * text and rows helpers read TextViews by id, so the assertions compare plain strings.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dm.ui.activity.ActivityStack;
import com.elnotia.huaban.parent.bean.ResponseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

/** The health record and the temperature readings with their colours. */
public class HealthTest extends AppTestBase {
    /**
     * Casts the view found by id to TextView, so an id missing from the layout fails with a
     * NullPointerException and a non-text view fails with a ClassCastException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The key=value rows of an averages table. */
    static Set<String> rows(ViewGroup g) {
        // A set, so the check ignores the order of the rows; two identical key=value rows would
        // collapse into one.
        Set<String> s = new HashSet<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            // Each child row must contain both a key and a value view, or this throws.
            s.add(((TextView) g.getChildAt(i).findViewById(R.id.key)).getText() + "="
                    + ((TextView) g.getChildAt(i).findViewById(R.id.value)).getText());
        }
        return s;
    }

    @Test
    public void healthAndTemperatureShowTheChildsRecords() {
        login();
        // Done before the health screen starts, because the "more" check near the end depends on
        // which screens are open.
        ActivityStack.getInstanse().exit(null);
        ActHealth h = start(ActHealth.class);
        // Loading is asynchronous; the child's name appearing marks the record as loaded, so the
        // reads below don't race it.
        waitFor(() -> text(h, R.id.name).equals("乐乐"));
        assertEquals("36.6 °C", text(h, R.id.temperature));
        assertEquals("精神良好", text(h, R.id.body));
        // Compared with today's ISO date, so the server's record must carry the date of the day
        // the test runs.
        assertEquals(LocalDate.now().toString(), text(h, R.id.date));
        assertEquals("112cm", text(h, R.id.height));
        assertEquals("19.5kg", text(h, R.id.weight));
        assertEquals("5.0", text(h, R.id.eye_l));
        assertEquals("4.9", text(h, R.id.eye_r));
        assertEquals(Set.of("同龄男孩平均=110cm", "本班平均=111cm"), rows(h.findViewById(R.id.tip_height_area)));
        assertEquals(Set.of("同龄男孩平均=18.8kg", "本班平均=19.0kg"), rows(h.findViewById(R.id.tip_weight_area)));

        // As home opens it: with the date of the child's latest temperature.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActHealthTem.class)
                .putExtra("date", MainContext.getCurrentStudent().temperature.date);
        ActHealthTem t = start(ActHealthTem.class, i);
        ViewGroup c = t.findViewById(R.id.container);
        // Seven rows are expected, but only the newest four are checked one by one below.
        waitFor(() -> c.getChildCount() == 7);
        // Pairs each reading with its expected colour: 36.6 and 36.8 give temp_low, 37.4 gives
        // temp_normal and 39.2 gives temp_high.
        String[] temps = {"36.6", "37.4", "36.8", "39.2"};
        int[] colours = {R.color.temp_low, R.color.temp_normal, R.color.temp_low, R.color.temp_high};
        for (int k = 0; k < temps.length; k++) {
            TextView v = c.getChildAt(k).findViewById(R.id.temp);
            assertEquals(temps[k] + " °C", v.getText().toString());
            assertEquals(t.getResources().getColor(colours[k]), v.getCurrentTextColor());
            // Row k is dated k days before today, so the list runs newest first.
            assertEquals(LocalDate.now().minusDays(k).toString(), ((TextView) c.getChildAt(k).findViewById(R.id.date)).getText().toString());
        }
        assertEquals("36.6 °C", text(t, R.id.temperature));
        assertEquals(t.getResources().getColor(R.color.temp_low), ((TextView) t.findViewById(R.id.temperature)).getCurrentTextColor());

        // "more" goes back to the health screen when one is open, else opens one.
        t.findViewById(R.id.more).performClick();
        // While the health screen h is still open, "more" finishes the temperature screen rather
        // than starting another.
        assertTrue(t.isFinishing());
        // Finishing h sets up the other case, where no health screen is open and "more" must start
        // one.
        h.finish();
        ActHealthTem t2 = start(ActHealthTem.class, i);
        t2.findViewById(R.id.more).performClick();
        assertEquals(ActHealth.class.getName(), next(t2).getComponent().getClassName());
    }

    @Test
    public void refusedHealthShowsTheServersMessage() {
        ResponseUser u = login();
        // Keeps the user and students but replaces the token, which the server then refuses.
        MainContext.setCurrentUserAndToken(u.user, u.student, "expired");
        ActHealth h = start(ActHealth.class);
        assertEquals("登录已失效，请重新登录", waitForToast());
        // The refused load leaves the name field empty.
        assertEquals("", text(h, R.id.name));
        // Runs ActActivityTest's refused-pull check on the temperature screen's refresh view,
        // under the same refused token.
        ActActivityTest.refusedPullEnds(start(ActHealthTem.class).findViewById(R.id.ptr));
    }
}
