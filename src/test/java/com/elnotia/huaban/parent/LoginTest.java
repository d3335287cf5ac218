package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.elnotia.huaban.parent.db.AccountPref;

import org.junit.Test;

public class LoginTest extends AppTestBase {
    @Test
    public void loginSavesTheAccountAndOpensMain() {
        ActLogin a = start(ActLogin.class);
        ((EditText) a.findViewById(R.id.login_cellphone)).setText(MOBILE);
        ((EditText) a.findViewById(R.id.login_pwd)).setText(PWD);
        a.findViewById(R.id.login).performClick();
        assertEquals(ActMain.class.getName(), next(a).getComponent().getClassName());
        AccountPref p = new AccountPref();
        p.load();
        assertEquals(MOBILE, p.mobile);
        assertEquals(PWD, p.pwd);
    }
}
