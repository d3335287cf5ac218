/*
 * Drives the home screen of the logged-in parent with the server's data. It checks today's summary
 * for the first child, likes and comments on activity rows, and switching to the second child. It
 * also checks every link out of the home and the dialog chain: a missing child, an offered update,
 * expired accounts and a valid account that restarts push. The tests share helpers: home logs in
 * and waits for the activity list, click and next capture the intent a click starts, and
 * dialogAfter with press step through dialogs one at a time. Several asserts read ShadowToast or
 * the latest AlertDialog, so the order of clicks in each test matters.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dm.ui.widget.linearlistview.LinearListView;
import com.elnotia.huaban.parent.bean.Note;
import com.elnotia.huaban.parent.bean.Student;
import com.elnotia.huaban.parent.db.AccountPref;
import com.meldeto.ActImgWithDotViewer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Set;

public class HuabanTest extends AppTestBase {

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Every test here starts from this: it logs in, opens the home and waits until the activity
     * list has an adapter, which marks the day's data as loaded.
     */
    static ActHuaban home() {
        login();
        ActHuaban a = start(ActHuaban.class);
        waitFor(() -> ((ListView) a.findViewById(R.id.listview)).getAdapter() != null);
        return a;
    }

    @Test
    public void homeShowsTodayForTheFirstChild() throws Exception {
        ActHuaban a = home();
        assertEquals("乐乐", text(a.findViewById(R.id.name)));
        assertEquals("大班一班", text(a.findViewById(R.id.banji)));
        TextView temp = a.findViewById(R.id.temp);
        assertEquals("36.6 °C", text(temp));
        assertEquals(a.getResources().getColor(R.color.temp_low), temp.getCurrentTextColor());
        LinearListView notes = a.findViewById(R.id.notelistview);
        assertEquals(3, notes.getChildCount());
        assertEquals("明天请带水彩笔", text(notes.getChildAt(0).findViewById(R.id.note_title)));
        ListView acts = a.findViewById(R.id.listview);
        assertEquals(2, acts.getAdapter().getCount());
        assertEquals("午餐时间", text(acts.getChildAt(0).findViewById(R.id.title)));
        assertEquals("晨间律动", text(acts.getChildAt(1).findViewById(R.id.title)));
        ViewPager pager = a.findViewById(R.id.huaban_viewpager);
        // Five days of pick-up pages, opened on the last one (index 4), so today is the rightmost
        // page.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(4, pager.getCurrentItem());
        // The ViewPager keeps only some pages as child views, so this scans whichever children
        // exist for today's first pick-up time instead of indexing page 4.
        boolean today = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            today |= "08:02".equals(text(pager.getChildAt(i).findViewById(R.id.jiesong_first_time)));
        }
        assertTrue(today);
        // once the home is gone, its camera icon's timer stops
        ActivityController<ActHuaban> c = Robolectric.buildActivity(ActHuaban.class).setup();
        waitFor(() -> ((ListView) c.get().findViewById(R.id.listview)).getAdapter() != null);
        c.destroy();
        // Real sleeps, because the timer ticks once a second. The first sleep lets a pending tick
        // fall due and idle() runs it. The second leaves time for a new tick to be posted, and
        // message 100 must not be queued.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1100); // a tick each second
        assertFalse(c.get().handler.hasMessages(100));
    }

    @Test
    public void likeCommentDeleteOwnCommentAndSwitchChild() {
        ActHuaban a = home();
        ListView acts = a.findViewById(R.id.listview);
        View row = acts.getChildAt(0);
        TextView likes = row.findViewById(R.id.like_names);
        // The first click adds the current user's name to the likes, and the second removes it, so
        // the like button toggles.
        row.findViewById(R.id.like).performClick();
        waitFor(() -> "林晓".equals(text(likes)));
        row.findViewById(R.id.like).performClick();
        waitFor(() -> likes.getText().length() == 0);

        row.findViewById(R.id.comment).performClick();
        // Sending with an empty field only shows a toast; the text is set afterwards for the real
        // send.
        a.pop.getContentView().findViewById(R.id.send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.pop.getContentView().findViewById(R.id.edittext)).setText("好可爱");
        a.pop.getContentView().findViewById(R.id.send).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        ListView coms = row.findViewById(R.id.comment_list);
        assertEquals(1, coms.getAdapter().getCount());
        assertEquals("好可爱", text(coms.getChildAt(0).findViewById(R.id.content)));

        // someone else's comment (on the second row) offers no delete
        ListView other = acts.getChildAt(1).findViewById(R.id.comment_list);
        // Remembers the latest dialog before the long press, so the next assertion can prove that
        // the other user's comment opened no new dialog.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        other.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(update, ShadowAlertDialog.getLatestAlertDialog());
        coms.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除此评论", menu.getListView().getAdapter().getItem(0).toString());
        // Item 0 is the delete entry; the comment list should then be empty.
        menu.getListView().performItemClick(null, 0, 0);
        waitFor(() -> "评论已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, coms.getAdapter().getCount());

        LinearListView kids = a.findViewById(R.id.hlistview);
        // The selected child's entry is hidden in the child list, so clicking index 1 picks the
        // second child.
        assertEquals(View.GONE, kids.getChildAt(0).getVisibility());
        kids.getChildAt(1).performClick();
        assertEquals("正在为您获取安安的信息，请稍候...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "安安".equals(text(a.findViewById(R.id.name))));
        TextView temp = a.findViewById(R.id.temp);
        assertEquals("37.5 °C", text(temp));
        assertEquals(a.getResources().getColor(R.color.temp_normal), temp.getCurrentTextColor());
        // After the switch, the second child's entry is the hidden one.
        assertEquals(View.GONE, kids.getChildAt(1).getVisibility());
        AccountPref p = new AccountPref();
        p.load();
        // The choice is saved as index 1 in the account preferences, so it persists across starts.
        assertEquals(1, (int) p.currStudentIndex);
    }

    /**
     * Clicks and returns the intent that the click made the home start.
     */
    static Intent click(ActHuaban a, View v) {
        v.performClick();
        return next(a);
    }

    static void assertStarts(Class<?> cls, Intent i) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
    }

    @Test
    public void opensNoticeActivitiesPickUpCamerasProfileTemperatureAndPictures() {
        // Makes the server report pick-up attendance as paid; the pick-up date link is expected to
        // open the attendance screen.
        server.setAttendancePaid(true);
        ActHuaban a = home();
        LinearListView notes = a.findViewById(R.id.notelistview);
        Intent i = click(a, notes.getChildAt(0));
        assertStarts(ActNoteDetail.class, i);
        assertEquals("701", ((Note) i.getSerializableExtra("note")).N_id);
        // A note opened from its row carries -1 as its position. Opened from its comment count, it
        // carries its row index (1 for the second note), as checked next.
        assertEquals(-1, i.getIntExtra("POSITION_KEY", -1));
        i = click(a, notes.getChildAt(1).findViewById(R.id.note_comment_num));
        assertEquals("702", ((Note) i.getSerializableExtra("note")).N_id);
        assertEquals(1, i.getIntExtra("POSITION_KEY", -1));
        i = click(a, a.findViewById(R.id.rl_huodong_date));
        assertStarts(ActActivity.class, i);
        assertEquals(LocalDate.now().toString(), i.getStringExtra("date"));
        assertStarts(ActAttendanceDate.class, click(a, a.findViewById(R.id.rl_jiesong_date)));
        assertStarts(ActCameras.class, click(a, a.findViewById(R.id.to_cams)));
        i = click(a, a.findViewById(R.id.tou));
        assertStarts(ActUserBaby.class, i);
        assertEquals("201", ((Student) i.getSerializableExtra("student")).S_id);
        i = click(a, a.findViewById(R.id.temp));
        assertStarts(ActHealthTem.class, i);
        assertEquals(LocalDate.now().toString(), i.getStringExtra("date"));
        GridView grid = ((ListView) a.findViewById(R.id.listview)).getChildAt(1).findViewById(R.id.pic_grid);
        // Clicks the second picture of the second activity; the viewer must receive both of its
        // URLs, index 1 and the activity's title.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        i = next(a);
        assertStarts(ActImgWithDotViewer.class, i);
        assertEquals(2, i.getStringArrayExtra("image_urls").length);
        assertTrue(i.getStringArrayExtra("image_urls")[1].endsWith("/green.png"));
        assertEquals(1, i.getIntExtra("image_index", -1));
        assertEquals("晨间律动", i.getStringExtra("title"));
    }

    /**
     * The one-element array lets the lambda store the dialog it saw, since captured locals must be
     * effectively final. It waits until the latest dialog differs from old and is showing; with
     * old null, any showing dialog qualifies.
     */
    static AlertDialog dialogAfter(AlertDialog old) {
        AlertDialog[] d = new AlertDialog[1];
        waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != old && d[0] != null && d[0].isShowing());
        return d[0];
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling the main looper runs whatever the button click posted, such as the next dialog or
        // a started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateDownloadExpiredAccountAndValidAccountStartsPush() {
        // no child: the home asks to log in again
        MainContext.setCurrentUserAndToken(null, new ArrayList<>(), null);
        ActHuaban a = start(ActHuaban.class);
        AlertDialog d = dialogAfter(null);
        assertEquals("当前宝宝信息已失效，请重新登录", shadowOf(d).getMessage().toString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertStarts(ActLogin.class, next(a));
        assertTrue(a.isFinishing());

        // update offered; download installs it, then the update is offered again
        a = home();
        d = dialogAfter(d);
        assertEquals("1.首页显示更快\n2.修复已知问题", shadowOf(d).getMessage().toString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The install intent points at the downloaded package, which must be non-empty.
        assertTrue(new File(i.getData().getPath()).length() > 0);
        // After the install intent, the update dialog is offered again; declining it shows the
        // cancel toast.
        d = dialogAfter(d);
        press(d, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("取消更新", ShadowToast.getTextOfLatestToast());

        // expired by default: pick-up records refused, dialog offers switching child or logging in again
        d = dialogAfter(d);
        assertEquals("乐乐帐号已过期", shadowOf(d).getTitle().toString());
        assertEquals(a.getString(R.string.str_pingtai_permit), shadowOf(d).getMessage().toString());
        assertEquals("切换宝宝", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // While expired, the pick-up link shows a refusal dialog and starts no activity.
        a.findViewById(R.id.rl_jiesong_date).performClick();
        AlertDialog att = dialogAfter(d);
        assertEquals(a.getString(R.string.str_attendance_invalide), shadowOf(att).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        att.dismiss();
        // The negative button switches child; the second child loads, the update dialog returns
        // and is declined, and then the second child's expiry dialog appears.
        press(d, AlertDialog.BUTTON_NEGATIVE);
        ActHuaban h = a;
        waitFor(() -> "安安".equals(text(h.findViewById(R.id.name))));
        AlertDialog u = dialogAfter(att);
        press(u, AlertDialog.BUTTON_NEGATIVE);
        d = dialogAfter(u);
        assertEquals("安安帐号已过期", shadowOf(d).getTitle().toString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        i = next(a);
        assertStarts(ActLogin.class, i);
        // Masks out the other flags, so only CLEAR_TOP has to be set on the login intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(a.isFinishing());
        AccountPref p = new AccountPref();
        p.load();
        // Choosing to log in again clears the saved mobile.
        assertNull(p.mobile);

        // valid account: push resumed with the mobile as tag and the chosen sound/vibration
        server.setAccountValid(true);
        // Writes a logged-in account straight into the preferences, with sound on and vibration
        // off.
        p.mobile = MOBILE;
        p.sound = true;
        p.vibrator = false;
        p.commit();
        // Stops push first, so the push resuming can be observed.
        JPushInterface.stopPush(a);
        a = home();
        // Declines the update dialog that the new home shows.
        press(dialogAfter(d), AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> !JPushInterface.isPushStopped(null));
        assertEquals(Set.of(MOBILE), JPushInterface.getTags());
        // Sound on and vibration off give LIGHTS|SOUND without VIBRATE.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND,
                JPushInterface.getDefaultPushNotificationBuilder().notificationDefaults);
    }
}
