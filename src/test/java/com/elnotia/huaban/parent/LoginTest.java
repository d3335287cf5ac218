/*
 * Drives the login screen: a successful login that saves the account, the checks that reject input
 * before or after the request, and the clear buttons. Its helpers are shared with SetTest. type
 * fills both fields and clicks login, dialog waits past progress dialogs, and copiesQq checks the
 * QQ footer's clipboard copy.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dm.utils.crypt.Md5;
import com.elnotia.huaban.parent.db.AccountPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    static void type(Activity a, String mobile, String pwd) {
        ((EditText) a.findViewById(R.id.login_cellphone)).setText(mobile);
        ((EditText) a.findViewById(R.id.login_pwd)).setText(pwd);
        // Resetting the toasts makes a later latest-toast check see only this attempt's toast.
        ShadowToast.reset();
        a.findViewById(R.id.login).performClick();
    }

    /** The latest dialog that is not a request's progress dialog, waiting for it. */
    static AlertDialog dialog() {
        // A request shows a ProgressDialog, which would otherwise be the latest dialog while the
        // answer is pending.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the QQ footer, confirms, and checks the number after "QQ" is on the clipboard. */
    static void copiesQq(Activity a) {
        a.findViewById(R.id.footer_copy_qq).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirm click's posted work before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("800012345", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals("QQ号已经复制到剪贴板中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSavesTheAccountAndOpensMain() {
        ActLogin a = start(ActLogin.class);
        type(a, MOBILE, PWD);
        assertEquals(ActMain.class.getName(), next(a).getComponent().getClassName());
        AccountPref p = new AccountPref();
        p.load();
        assertEquals(MOBILE, p.mobile);
        // The password is saved as the lower-case MD5 hex digest, not as typed.
        assertEquals(Md5.getMd5ByString(PWD).toLowerCase(), p.pwd);
        // the password is not refilled, and the saved account logs in on the next start
        assertEquals("", ((EditText) start(ActLogin.class).findViewById(R.id.login_pwd)).getText().toString());
        // With the saved account, AppStart goes straight to the main screen.
        assertEquals(ActMain.class.getName(), next(start(AppStart.class)).getComponent().getClassName());
    }

    @Test
    public void refusedLoginsStayOnTheLoginScreen() {
        ActLogin a = start(ActLogin.class);
        // Ten digits fail the local format check, so no request is made.
        type(a, "1380013800", PWD);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(a, MOBILE, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A wrong password is refused by the server, so this waits for the toast.
        type(a, MOBILE, "654321");
        assertEquals("密码错误，请重新输入", waitForToast());
        // A mobile with no child gets a dialog; no activity starts and no account is saved.
        type(a, "13900139000", PWD);
        assertEquals("未能查询到宝宝信息，请联系客服", shadowOf(dialog()).getMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
        AccountPref p = new AccountPref();
        p.load();
        assertNull(p.mobile);
    }

    @Test
    public void clearButtonsAndCopyQq() {
        ActLogin a = start(ActLogin.class);
        // Pairs each field with its clear button; typing shows the button, and clicking it empties
        // the field and hides the button again.
        int[][] ids = {{R.id.login_cellphone, R.id.clear}, {R.id.login_pwd, R.id.clear2}};
        for (int[] id : ids) {
            EditText e = a.findViewById(id[0]);
            e.setText("1");
            assertEquals(View.VISIBLE, a.findViewById(id[1]).getVisibility());
            a.findViewById(id[1]).performClick();
            assertEquals("", e.getText().toString());
            assertEquals(View.GONE, a.findViewById(id[1]).getVisibility());
        }
        copiesQq(a);
    }
}
