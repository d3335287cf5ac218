/*
 * Covers the forgotten-password flow: entering the mobile sends a code, the code is checked, and a
 * third screen sets the new password. codeSent brings a screen to the point just after the code is
 * sent. reset builds the third screen's intent directly from a mobile and a code, skipping the
 * earlier screens. The tests follow the flow from the login screen to a login with the new
 * password, feed each check a bad value, and open the spare second screen.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ForgetPwdTest extends AppTestBase {
    static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // Cleared first so that a toast read at once belongs to this click alone.
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    /** Forget-password screen after the mobile was given and the code was sent. */
    ActLoginForgetPwd codeSent(Intent i) {
        ActLoginForgetPwd f = start(ActLoginForgetPwd.class, i);
        set(f, R.id.mobile, MOBILE);
        click(f, R.id.next);
        // The send goes through the server, so the toast is awaited rather than read at once.
        assertEquals("验证码已发送", waitForToast());
        return f;
    }

    static Intent reset(String code, String mobile) {
        // The third screen receives the mobile and the code as extras and sends both along with
        // the new password.
        return new Intent(RuntimeEnvironment.getApplication(), ActLoginForgetPwd3.class)
                .putExtra("mobile", mobile).putExtra("code", code);
    }

    @Test
    public void resetByCodeThenLoginWithTheNewPassword() {
        ActLogin l = start(ActLogin.class);
        l.findViewById(R.id.forget_pwd).performClick();
        ActLoginForgetPwd f = codeSent(next(l));
        TextView send = f.findViewById(R.id.send);
        // Sending starts a 180-second countdown on the button, which stays disabled until the
        // countdown ends.
        assertEquals("180秒", send.getText().toString());
        assertFalse(send.isEnabled());
        set(f, R.id.code, server.lastCode(MOBILE));
        click(f, R.id.submit);
        ActLoginForgetPwd3 r = start(ActLoginForgetPwd3.class, next(f));
        set(r, R.id.pwd, "abc123");
        set(r, R.id.pwd_confirm, "abc123");
        click(r, R.id.submit);
        waitFor(r::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        ActLogin a = start(ActLogin.class);
        // Logging in with the new password proves that the server stored it.
        LoginTest.type(a, MOBILE, "abc123");
        assertEquals(ActMain.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void mobileCodeAndNewPasswordAreChecked() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActLoginForgetPwd.class);
        ActLoginForgetPwd f = start(ActLoginForgetPwd.class, i);
        set(f, R.id.mobile, "12345");
        click(f, R.id.next);
        // A malformed number is refused locally, so the toast is already there and the code area
        // stays hidden.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, f.findViewById(R.id.container_next).getVisibility());
        // A new screen is started for each attempt, since the first one stays in its refused
        // state.
        f = start(ActLoginForgetPwd.class, i);
        set(f, R.id.mobile, "13700137000");
        click(f, R.id.next);
        assertEquals("该手机号未注册", waitForToast());

        f = codeSent(i);
        click(f, R.id.submit);
        // An empty code is caught before any request is sent.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        String code = server.lastCode(MOBILE);
        set(f, R.id.code, code.equals("000000") ? "111111" : "000000");
        click(f, R.id.submit);
        assertEquals("验证码错误", waitForToast());
        assertFalse(f.isFinishing());
        // Three minutes of main-looper time run the countdown to its end, which re-enables the
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        TextView send = f.findViewById(R.id.send);
        assertEquals("重新发送", send.getText().toString());
        assertTrue(send.isEnabled());

        ActLoginForgetPwd3 r = start(ActLoginForgetPwd3.class, reset(code, MOBILE));
        set(r, R.id.pwd, "abc12");
        set(r, R.id.pwd_confirm, "abc12");
        click(r, R.id.submit);
        // Five characters are too short, while six pass the length check.
        assertEquals("密码长度不符合", ShadowToast.getTextOfLatestToast());
        set(r, R.id.pwd, "abc123");
        click(r, R.id.submit);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // The x prefix makes the code fail only on the server, so the error comes from the reply
        // and the screen stays open.
        r = start(ActLoginForgetPwd3.class, reset("x" + code, MOBILE));
        set(r, R.id.pwd, "abc123");
        set(r, R.id.pwd_confirm, "abc123");
        click(r, R.id.submit);
        assertEquals("验证码错误", waitForToast());
        assertFalse(r.isFinishing());
    }

    @Test
    public void unusedSecondStepStillOpens() {
        ActLoginForgetPwd2 f = start(ActLoginForgetPwd2.class, new Intent(RuntimeEnvironment.getApplication(),
                ActLoginForgetPwd2.class).putExtra("mobile", MOBILE));
        assertEquals(MOBILE, ((EditText) f.findViewById(R.id.mobile)).getText().toString());
        assertEquals(View.GONE, f.findViewById(R.id.submit).getVisibility());
        click(f, R.id.send);
        // The send reply is awaited before a code is typed.
        assertEquals("发送成功", waitForToast());
        set(f, R.id.code, "000000");
        // performClick runs the listener even on a gone view, so the hidden submit still passes
        // the typed code on as the "code" extra.
        click(f, R.id.submit);
        assertEquals("000000", next(f).getStringExtra("code"));
    }
}
