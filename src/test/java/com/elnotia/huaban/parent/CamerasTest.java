/*
 * Drives the camera list screen against the test server. Each test flips the server's platform,
 * binding and watch permissions and pins the local clock, and together these decide which cameras
 * open. The helpers log in under a chosen device id, wait for the camera reply, then build rows
 * from the adapter and click them. Each opened player is read back from its started intent.
 * clockAt changes the JVM-wide default zone, so the zone captured for the test is restored after
 * it. The last two tests check the time-range parser alone and the sample camera grid.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class CamerasTest extends AppTestBase {
    static final String DCID = "860000000000001";
    /**
     * Captured before any clockAt call in the test, so restoreZone returns to the zone the run
     * started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Picks the default time zone so that the local time, for the app and the server alike, is h:m:05 now. */
    static void clockAt(int h, int m) {
        // The target milliseconds into the day, minus now truncated to whole seconds, folded into
        // 0..day. Example: at 08:00:00.4 UTC with target 10:00:05, this gives 36005000 - 28800000
        // = 7205000, a zone of GMT+02:00:05.
        long day = 86400000L, off = ((((h * 60 + m) * 60 + 5) * 1000L - System.currentTimeMillis() / 1000 * 1000) % day + day) % day;
        // Keeps the offset within half a day either way. At 03:00 UTC with target 15:00:05, the
        // raw 43205000 becomes -43195000, written as GMT-11:59:55.
        off = off > day / 2 ? off - day : off;
        long a = Math.abs(off) / 1000;
        // The zone id carries seconds too, since the offset is seldom a whole minute.
        TimeZone.setDefault(new SimpleTimeZone((int) off,
                String.format("GMT%s%02d:%02d:%02d", off < 0 ? "-" : "+", a / 3600, a / 60 % 60, a % 60)));
    }

    /** Logs in on a device with the given id and opens the camera list as home and explore do. */
    private static ActCameras cameras(String dcid) {
        // The app reads this secure setting as its device id, and the server compares it with the
        // bound device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, dcid);
        login();
        ActCameras a = start(ActCameras.class);
        // The camera reply arrives off the main thread, and idling afterwards runs the dialog or
        // list update it posts.
        waitFor(() -> a.responseCams != null);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static View row(ActCameras a, int i) {
        // A freshly built row, so its icon reflects the current clock rather than what was last
        // drawn.
        return a.beanAdapter.getView(i, null, a.listview);
    }

    private static void click(ActCameras a, int i) {
        // Cleared first so that an earlier toast cannot pass for this click's result.
        ShadowToast.reset();
        a.listview.performItemClick(row(a, i), i, i);
    }

    private static int icon(View row) {
        // Robolectric records the resource a drawable was made from, which tells the enabled and
        // disabled icons apart.
        return shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }

    private static void confirm(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's posted work, such as finishing the screen or sending the bind
        // request, run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsCamerasAndOpensThePlayerOfEachType() {
        server.setCameraPlatformPermitted(true);
        server.setBindingPermitted(true);
        server.setCameraWatchPermitted(true);
        // 10:00 falls inside the yard's 8:00-11:30 range, so the yard shows as enabled.
        clockAt(10, 0);
        ActCameras a = cameras(DCID);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, a.listview.getAdapter().getCount());
        View yard = row(a, 1);
        assertEquals("户外操场", ((TextView) yard.findViewById(R.id.name)).getText().toString());
        assertEquals("8:00-11:30 14:00-17:00", ((TextView) yard.findViewById(R.id.time)).getText().toString());
        assertEquals(R.drawable.icon_cam_enable, icon(yard));
        assertEquals(R.drawable.icon_cam_disable, icon(row(a, 2)));

        click(a, 0);
        Intent sdk = next(a);
        assertEquals(ActCameraSDK.class.getName(), sdk.getComponent().getClassName());
        assertEquals("rv-cam-0001", sdk.getStringExtra("key"));
        // The player is told how much watch time is left in the current range, which must be
        // positive inside it.
        assertTrue(sdk.getLongExtra("lefttime", 0) > 0);
        click(a, 1);
        Intent media = next(a);
        assertEquals(ActCameraMedia.class.getName(), media.getComponent().getClassName());
        assertEquals("http://127.0.0.1/live/yard.m3u8", media.getStringExtra("video_path"));
        // With this block cleared, row 0 must still open the SDK player.
        a.responseCams.kobe = null; // a list answer without its kobe block
        click(a, 0);
        assertEquals(ActCameraSDK.class.getName(), next(a).getComponent().getClassName());

        // With only 2 left, the player runs out on its own and closes with a toast, while setup
        // alone must not close it.
        ActivityController<ActCameraSDK> c = Robolectric.buildActivity(ActCameraSDK.class, sdk.putExtra("lefttime", 2L)).setup();
        assertFalse(c.get().isFinishing());
        waitFor(c.get()::isFinishing);
        assertEquals("非有效观看时间，自动退出视频", ShadowToast.getTextOfLatestToast());
        c.destroy();
    }

    @Test
    public void refusesWhenNotPaidNotBoundOrOutsideTheWatchTime() {
        // defaults: the camera platform is not paid for
        ActCameras a = cameras(DCID);
        // With no permission set, the first dialog carries the app's own not-paid message, and
        // confirming it closes the screen.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.str_video_permit), shadowOf(d).getMessage().toString());
        confirm(d);
        assertTrue(a.isFinishing());

        // paid, but the binding service is not: the server's notice closes the screen
        server.setCameraPlatformPermitted(true);
        // Reset so that the lookup below cannot return the previous step's dialog.
        ShadowAlertDialog.reset();
        a = cameras(DCID);
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设备绑定服务未开通，请联系幼儿园", shadowOf(d).getMessage().toString());
        confirm(d);
        assertTrue(a.isFinishing());

        // another device: binding it is offered and stored by the server
        server.setBindingPermitted(true);
        ShadowAlertDialog.reset();
        // An id other than DCID, which brings up the device-mismatch dialog.
        a = cameras("860000000000002");
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.str_device_not_match), shadowOf(d).getMessage().toString());
        confirm(d);
        assertEquals("新设备绑定成功", waitForToast());
        assertTrue(a.isFinishing());
        ShadowAlertDialog.reset();
        // Opening again under the now-bound id shows no dialog at all.
        cameras("860000000000002");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // watching not paid for; then paid but outside the watch time; a hidden camera
        clockAt(10, 0);
        // Watching is still not permitted, so even a camera inside its range is refused.
        click(a = cameras("860000000000002"), 1);
        assertEquals("非有效观看时间", waitForToast());
        server.setCameraWatchPermitted(true);
        clockAt(12, 30);
        // At 12:30 the yard sits between 11:30 and 14:00, so its icon turns disabled and its click
        // is refused with the same toast.
        assertEquals(R.drawable.icon_cam_disable, icon(row(a, 1)));
        click(a, 1);
        assertEquals("非有效观看时间", waitForToast());
        // Row 2 is refused with a different message, and none of these clicks starts a player.
        click(a, 2);
        assertEquals("当前视频不能观看", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void watchTimeRanges() {
        // At 10:00:05: ranges split by '&' or ',' pass if any one matches, and an empty or null
        // string passes. "10:02-16:00" fails because its start is still ahead.
        clockAt(10, 0);
        assertTrue(Utils.isInValidTime("8:10-16:00"));
        assertTrue(Utils.isInValidTime(""));
        assertTrue(Utils.isInValidTime("8:10-9:10&9:30-10:00"));
        assertTrue(Utils.isInValidTime(null));
        assertTrue(Utils.isInValidTime("8:00-9:00,10:00-11:00"));
        assertFalse(Utils.isInValidTime("10:02-16:00"));
        assertFalse(Utils.isInValidTime("8:10-9:10&11:00-14:00"));
        assertFalse(Utils.isInValidTime("8:00-9:00,14:00-17:00"));
    }

    @Test
    public void cameraListActivityShowsItsSampleList() {
        CameraListActivity a = start(CameraListActivity.class);
        GridView g = a.findViewById(R.id.lv_camerastudent);
        // The sample grid gets its adapter after creation, so the test waits for it.
        waitFor(() -> g.getAdapter() != null);
        assertEquals(5, g.getAdapter().getCount());
        assertEquals(View.VISIBLE, g.getVisibility());
        View first = g.getAdapter().getView(0, null, g);
        assertEquals("户外一区", ((TextView) first.findViewById(R.id.cmname)).getText().toString());
        assertEquals("8:10-16:00", ((TextView) first.findViewById(R.id.cmwatchTime)).getText().toString());
        // Position 2 passes its Camera bean in the "data" extra, and the SDK player accepts that
        // intent without finishing.
        g.performItemClick(g.getAdapter().getView(2, null, g), 2, 2);
        Intent sdk = next(a);
        assertEquals("户外二区", ((com.elnotia.huaban.parent.bean.Camera) sdk.getSerializableExtra("data")).CM_name);
        ActivityController<ActCameraSDK> c = Robolectric.buildActivity(ActCameraSDK.class, sdk).setup();
        assertFalse(c.get().isFinishing());
        c.destroy();
    }
}
