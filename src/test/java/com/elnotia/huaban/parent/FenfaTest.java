/*
 * Checks how the push landing screen routes a tapped notification. push builds the intent the push
 * SDK would send, with a JSON extra naming the module, an id and student ids. FenfaActivity reads
 * it, starts the screen for that module with the id and sids, and finishes itself. When nobody is
 * logged in, it hands the push to AppStart instead. After logging in with the saved account,
 * AppStart starts the main screen and then FenfaActivity again with the same data.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elnotia.huaban.parent.jpush.ExtraBean;
import com.elnotia.huaban.parent.jpush.FenfaActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FenfaTest extends AppTestBase {

    /** Opens FenfaActivity as the push SDK does when a notification is tapped. */
    static FenfaActivity push(String extra) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FenfaActivity.class);
        i.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "花瓣");
        i.putExtra(JPushInterface.EXTRA_ALERT, "您有一条新消息");
        i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        return start(FenfaActivity.class, i);
    }

    @Test
    public void noticePushOpensTheNotice() {
        login();
        // The notice id travels as "nid", and the sids array is passed on unchanged.
        FenfaActivity f = push("{\"module\":\"notice\",\"id\":\"701\",\"sids\":[\"201\"]}");
        Intent i = next(f);
        assertEquals(ActNoteDetail.class.getName(), i.getComponent().getClassName());
        assertEquals("701", i.getStringExtra("nid"));
        assertArrayEquals(new String[] { "201" }, i.getStringArrayExtra("sids"));
        assertTrue(f.isFinishing());
        ActNoteDetail d = start(ActNoteDetail.class, i);
        // The detail screen loads the notice by its id, so the title appears only once the reply
        // arrives.
        waitFor(() -> "明天请带水彩笔".equals(((TextView) d.findViewById(R.id.note_detail_title)).getText().toString()));
    }

    @Test
    public void otherModulesRouteAndNoLoginGoesToStart() {
        login();
        // Each pair maps a module name to the screen it must open.
        String[][] routes = { { "activity", ActActivity.class.getName() }, { "remark", ActTRemark.class.getName() },
                { "attendance", ActAttendanceDate.class.getName() } };
        for (String[] r : routes) {
            FenfaActivity f = push("{\"module\":\"" + r[0] + "\",\"sids\":[\"202\"]}");
            Intent i = next(f);
            assertEquals(r[1], i.getComponent().getClassName());
            assertArrayEquals(new String[] { "202" }, i.getStringArrayExtra("sids"));
            assertTrue(f.isFinishing());
        }
        // an open notice screen is closed and opened again with the pushed notice
        Intent n = new Intent(RuntimeEnvironment.getApplication(), ActNoteDetail.class).putExtra("nid", "702");
        // This notice screen is started under 702, so the pushed 701 must come from a new start,
        // and the old screen must finish.
        ActNoteDetail old = start(ActNoteDetail.class, n);
        assertEquals("701", next(push("{\"module\":\"notice\",\"id\":\"701\"}")).getStringExtra("nid"));
        assertTrue(old.isFinishing());
        // unknown module: nothing opened
        FenfaActivity f = push("{\"module\":\"shop\",\"id\":\"1\"}");
        assertNull(shadowOf(f).getNextStartedActivity());
        assertTrue(f.isFinishing());

        // Clearing the user makes the landing screen treat the push as arriving while logged out.
        MainContext.setCurrentUserAndToken(null, null, null);
        f = push("{\"module\":\"remark\",\"sids\":[\"201\"]}");
        Intent i = next(f);
        assertEquals(AppStart.class.getName(), i.getComponent().getClassName());
        // The whole parsed extra is forwarded to AppStart as an ExtraBean.
        assertEquals("remark", ((ExtraBean) i.getSerializableExtra("jpush_data")).module);
        assertTrue(f.isFinishing());
        // the saved account logs in, then the push is routed
        AppStartTest.saveAccount(PWD);
        AppStart start = start(AppStart.class, i);
        Intent fenfa = next(start); // the newest start comes first
        assertEquals(ActMain.class.getName(), next(start).getComponent().getClassName());
        // The re-sent intent, now with a logged-in user, routes to the remark screen with the
        // original sids.
        Intent routed = next(start(FenfaActivity.class, fenfa));
        assertEquals(ActTRemark.class.getName(), routed.getComponent().getClassName());
        assertArrayEquals(new String[] { "201" }, routed.getStringArrayExtra("sids"));
    }
}
