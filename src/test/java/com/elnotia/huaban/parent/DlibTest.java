/*
 * Exercises the dm network library's Response reader on real login replies from the test server,
 * and the preference beans' commit and load. call sends through DhNet and polls until the
 * NetTask's UI callback hands back the reply, and login builds on it with a hashed password. The
 * preference test writes two beans, reads them back in fresh instances, then checks that null
 * fields and clearAll carry through.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.utils.crypt.Md5;
import com.elnotia.huaban.parent.bean.ResponseUser;
import com.elnotia.huaban.parent.bean.Student;
import com.elnotia.huaban.parent.bean.User;
import com.elnotia.huaban.parent.bean.Validation;
import com.elnotia.huaban.parent.bean.Version;
import com.elnotia.huaban.parent.db.AccountPref;
import com.elnotia.huaban.parent.db.NoticePref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

/** dlib's reply reading and preference beans. */
public class DlibTest extends AppTestBase {
    /** Sends the request through DhNet and waits for the reply. */
    static Response call(DhNet net, boolean post) {
        // A one-slot array lets the anonymous callback store the reply, since a captured local
        // must be effectively final.
        Response[] r = new Response[1];
        NetTask t = new NetTask(RuntimeEnvironment.getApplication()) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                r[0] = response;
            }
        };
        if (post) {
            net.doPost(t);
        } else {
            net.doGet(t);
        }
        // doInUI runs on the main thread, and waitFor keeps polling until it has filled the slot.
        waitFor(() -> r[0] != null);
        return r[0];
    }

    static Response login(String pwd) {
        // The server expects the password as lowercase MD5 hex, never as plain text.
        return call(new DhNet(Config.login_in).addParam("username", MOBILE)
                .addParam("password", Md5.getMd5ByString(pwd).toLowerCase()), true);
    }

    @Test
    public void responseReadsPathsOfALoginReply() throws Exception {
        Response r = login(PWD);
        assertTrue(r.isSuccess());
        ResponseUser u = r.modelFromData(ResponseUser.class);
        // modelFromData parses the data object, and its token must match the raw data text read by
        // fastjson.
        assertEquals(u.access_token, JSON.parseObject(r.data).getString("access_token"));
        assertEquals("2", JSONObject.parseObject(r.version, Version.class).V_code);
        assertEquals(MOBILE, r.modelFrom(User.class, "data.user").P_mobile);
        List<Student> kids = r.listFrom(Student.class, "data.student");
        assertEquals(2, kids.size());
        assertEquals("201", kids.get(0).S_id);
        assertEquals("包年服务", r.modelFrom(Validation.class, "validation").member);
        // A path that does not exist gives null rather than throwing, and so does a path that runs
        // through a plain string value.
        assertNull(r.modelFrom(User.class, "data.nobody"));
        assertNull(r.listFrom(Student.class, "data.user.P_mobile.x"));
        assertEquals(MOBILE, r.tojSONObj().getJSONObject("data").getJSONObject("user").getString("P_mobile"));

        // A wrong password gives a failure with the server's message and no data, and reading the
        // data then yields null.
        r = login("654321");
        assertFalse(r.isSuccess());
        assertEquals("密码错误，请重新输入", r.msg);
        assertNull(r.data);
        assertNull(r.modelFromData(ResponseUser.class));
    }

    @Test
    public void perferenceRoundTrip() {
        AccountPref p = new AccountPref();
        p.mobile = MOBILE;
        p.sound = false;
        p.currStudentIndex = 1;
        p.commit();
        NoticePref n = new NoticePref();
        n.idsRead.add("7");
        n.commit();

        AccountPref q = new AccountPref();
        q.load();
        assertEquals(MOBILE, q.mobile);
        assertFalse(q.sound);
        // A field never set stays null after load.
        assertNull(q.vibrator);
        assertEquals(Integer.valueOf(1), q.currStudentIndex);
        NoticePref m = new NoticePref();
        m.load();
        assertEquals(Set.of("7"), m.idsRead);

        // Committing a null field makes it load as null, while the other fields, such as sound,
        // keep their values.
        q.mobile = null;
        q.commit();
        AccountPref x = new AccountPref();
        x.load();
        assertNull(x.mobile);
        assertFalse(x.sound);

        // clearAll nulls the in-memory fields. A fresh load then finds no sound, while the student
        // index comes back as 0.
        q.clearAll();
        assertNull(q.sound);
        assertNull(q.currStudentIndex);
        AccountPref e = new AccountPref();
        e.load();
        assertNull(e.sound);
        assertEquals(Integer.valueOf(0), e.currStudentIndex);
    }
}
