/*
 * Tests the launch screen. With a saved account it logs in, opens main and finishes. It also
 * stores the token, the server's name and the sound and vibration defaults. Without an account it
 * goes to the login screen. With a wrong password it goes to login with an error toast, and
 * without a network it finishes without opening anything.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dm.utils.crypt.Md5;
import com.elnotia.huaban.parent.db.AccountPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class AppStartTest extends AppTestBase {
    /**
     * Saves the account as the app keeps it, with the password as a lower-case MD5 hash. AppStart
     * reads this to log in on its own.
     */
    static void saveAccount(String pwd) {
        AccountPref p = new AccountPref();
        p.mobile = MOBILE;
        p.pwd = Md5.getMd5ByString(pwd).toLowerCase();
        p.commit();
    }

    @Test
    public void savedAccountLogsInAndOpensMain() throws Exception {
        saveAccount(PWD);
        AppStart a = start(AppStart.class);
        assertEquals(ActMain.class.getName(), next(a).getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(MOBILE, MainContext.getCurrentUser().P_mobile);
        AccountPref p = new AccountPref();
        p.load();
        // The token the login answered is written back to the saved account.
        assertEquals(MainContext.getAccessToken(), p.access_token);
        assertEquals("hb13800138000", p.PI_P_name);
        // the camera session logged in with the server's name, not the one saved before
        Field f = AppStart.class.getDeclaredField("pipname");
        f.setAccessible(true);
        assertEquals("hb13800138000", f.get(a));
        // After a login the saved defaults are sound on and vibration off.
        assertTrue(p.sound);
        assertFalse(p.vibrator);
    }

    @Test
    public void noAccountWrongPasswordOrNoNetworkDoNotOpenMain() {
        // Nothing is saved yet, so the screen goes to login and closes.
        AppStart a = start(AppStart.class);
        assertEquals(ActLogin.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());

        // The hash of a different password is refused by the server, which leads back to login
        // with the error toast.
        saveAccount("654321");
        a = start(AppStart.class);
        assertEquals(ActLogin.class.getName(), next(a).getComponent().getClassName());
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());

        saveAccount(PWD);
        // With no active network the screen stops before any request.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppStart b = start(AppStart.class);
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        // The screen finishes after the toast, but starts no other activity.
        waitFor(b::isFinishing);
        assertNull(shadowOf(b).getNextStartedActivity());
    }
}
