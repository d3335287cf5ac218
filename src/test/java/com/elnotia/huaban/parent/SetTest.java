/*
 * Drives the settings screen of an account that logs in through the login screen before each test.
 * It checks that the sound and vibration switches are saved and reach push's notification
 * defaults, the version check and download, and password changes and their refusals. It also
 * checks copying QQ, and quitting, after which the server refuses the old token. Password checks
 * reuse helpers from ForgetPwdTest and LoginTest.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import cn.jpush.android.api.JPushInterface;

import com.dm.network.DhNet;
import com.elnotia.huaban.parent.db.AccountPref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class SetTest extends AppTestBase {
    @Before
    public void logIn() {
        ActLogin a = start(ActLogin.class);
        LoginTest.type(a, MOBILE, PWD);
        // Waits for the login to complete by taking the intent that starts the main screen.
        next(a);
    }

    static AccountPref pref() {
        // Loads fresh on each call, so reads show what the screen last committed.
        AccountPref p = new AccountPref();
        p.load();
        return p;
    }

    static void ok(ActSetChangePwd c, String old, String new0, String new1) {
        ForgetPwdTest.set(c, R.id.old_pwd, old);
        ForgetPwdTest.set(c, R.id.new_pwd, new0);
        ForgetPwdTest.set(c, R.id.new_pwd_agine, new1);
        ArrayList<View> v = new ArrayList<>();
        // The finish button is found by its text "完成".
        c.getWindow().getDecorView().findViewsWithText(v, "完成", View.FIND_VIEWS_WITH_TEXT);
        ShadowToast.reset();
        v.get(0).performClick();
    }

    @Test
    public void soundAndVibrationAreSavedAndSetOnPush() {
        ActSet s = start(ActSet.class);
        CheckBox sound = s.findViewById(R.id.check_sound), vib = s.findViewById(R.id.check_vibrator);
        // Defaults: sound on, vibration off.
        assertTrue(sound.isChecked());
        assertFalse(vib.isChecked());
        vib.performClick();
        assertTrue(pref().vibrator);
        // Turning vibration on adds DEFAULT_VIBRATE; turning sound off then removes DEFAULT_SOUND,
        // and DEFAULT_LIGHTS stays in both cases.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
                JPushInterface.getDefaultPushNotificationBuilder().notificationDefaults);
        sound.performClick();
        assertFalse(pref().sound);
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE,
                JPushInterface.getDefaultPushNotificationBuilder().notificationDefaults);
        // A new settings screen reads the saved choices back into the checkboxes.
        s = start(ActSet.class);
        assertFalse(((CheckBox) s.findViewById(R.id.check_sound)).isChecked());
        assertTrue(((CheckBox) s.findViewById(R.id.check_vibrator)).isChecked());
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        ActSet s = start(ActSet.class);
        s.findViewById(R.id.check_version).performClick();
        AlertDialog d = LoginTest.dialog();
        assertEquals("发现新版本：\n1.首页显示更快\n2.修复已知问题\n是否立即更新？", shadowOf(d).getMessage());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent i = next(s);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The downloaded file must be byte-identical to the server's update.apk.
        assertArrayEquals(Files.readAllBytes(new File("stubs/apiserver/files/update.apk").toPath()),
                Files.readAllBytes(new File(i.getData().getPath()).toPath()));
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        ActSet s = start(ActSet.class);
        s.findViewById(R.id.change_pwd).performClick();
        ActSetChangePwd c = start(ActSetChangePwd.class, next(s));
        ok(c, PWD, "abc123", "abc123");
        assertEquals("密码修改成功", waitForToast());
        ActLogin a = start(ActLogin.class);
        LoginTest.type(a, MOBILE, "abc123");
        assertEquals(ActMain.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void passwordChangeRefusals() {
        // Opened directly; each refusal below is read at once from the latest toast, since local
        // checks answer without a request.
        ActSetChangePwd c = start(ActSetChangePwd.class);
        // The local checks, in order: empty old password, empty new password, empty repeat,
        // mismatched repeat.
        ok(c, "", "abc123", "abc123");
        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
        ok(c, PWD, "", "abc123");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        ok(c, PWD, "abc123", "");
        assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
        ok(c, PWD, "abc123", "abc124");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // A wrong old password passes the local checks but is refused by the server.
        ok(c, "654321", "abc123", "abc123");
        assertEquals("密码修改失败，请稍后再试", waitForToast());
        // The refused change leaves the old password in place, so the new one fails to log in.
        LoginTest.type(start(ActLogin.class), MOBILE, "abc123");
        assertEquals("密码错误，请重新输入", waitForToast());
    }

    @Test
    public void copyQq() {
        LoginTest.copiesQq(start(ActSet.class));
    }

    @Test
    public void quitLogsOutAndGoesBackToLogin() {
        // Kept from before quitting, so the raw request below can prove the server no longer
        // accepts it.
        String token = MainContext.getAccessToken();
        ActSet s = start(ActSet.class);
        s.findViewById(R.id.quit).performClick();
        LoginTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ActLogin.class.getName(), next(s).getComponent().getClassName());
        assertTrue(s.isFinishing());
        assertTrue(JPushInterface.isPushStopped(s));
        AccountPref p = pref();
        // Quitting keeps the mobile but clears the password and the token.
        assertEquals(MOBILE, p.mobile);
        assertNull(p.pwd);
        assertNull(p.access_token);
        assertEquals("登录已失效，请重新登录", DlibTest.call(new DhNet(Config.version).addParam("access_token", token), false).msg);
    }
}
