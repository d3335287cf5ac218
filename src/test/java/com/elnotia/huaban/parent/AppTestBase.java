package com.elnotia.huaban.parent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import apiserver.ApiServer;

import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.elnotia.huaban.parent.bean.ResponseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-in API server on the port that surefire's huaban.server names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String MOBILE = "13800138000", PWD = "123456";
    protected ApiServer server;

    @Before
    public void startServer() {
        // The port is the text after the last ':' of Config.server. For example, "host:8089" gives
        // 8089.
        server = ApiServer.start(Integer.parseInt(Config.server.substring(Config.server.lastIndexOf(':') + 1)));
    }

    /** The app keeps its user, child and screens in static state: what one test leaves must not reach the next. */
    @After
    public void stopServer() {
        server.stop();
        // Closes every screen the app's stack still holds.
        com.dm.ui.activity.ActivityStack.getInstanse().exit(RuntimeEnvironment.getApplication());
        MainContext.setCurrentUserAndToken(null, null, null);
        MainContext.setCurrentStudentIndex(0);
    }

    /** Idles the main looper until the condition holds: requests run on worker threads and answer on the UI thread. */
    static void waitFor(BooleanSupplier cond) {
        // Timed by the wall clock, since the looper's clock stays paused.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the answers already posted before testing the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Gives the worker threads time before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static String waitForToast() {
        // Any toast counts, even one from earlier in the test. Callers reset ShadowToast when that
        // matters.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The list with that id, once its adapter holds count rows. */
    static android.widget.ListView rows(Activity a, int id, int count) {
        android.widget.ListView lv = a.findViewById(id);
        waitFor(() -> lv.getAdapter().getCount() == count);
        return lv;
    }

    /** The activity the given one started next, waiting for it. */
    static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the first non-null one is
        // kept.
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs the lifecycle up to a visible, resumed activity. The idle then runs what it
        // posted.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The data the server answers to a GET with the logged-in token and the given name/value pairs. */
    static com.alibaba.fastjson.JSONObject serverData(String url, String... kv) {
        Response[] r = new Response[1];
        DhNet net = new DhNet(url).addParam("access_token", MainContext.getAccessToken());
        // kv holds name and value pairs. An odd length throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) net.addParam(kv[i], kv[i + 1]);
        net.doGet(new NetTask(RuntimeEnvironment.getApplication()) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                r[0] = response;
            }
        });
        waitFor(() -> r[0] != null);
        return com.alibaba.fastjson.JSON.parseObject(r[0].data);
    }

    /** Logs in through the app's own DhNet and keeps the user, children and token in MainContext, as login does. */
    static ResponseUser login() {
        Response[] r = new Response[1];
        new DhNet(Config.login_in).addParam("username", MOBILE)
                .addParam("password", com.dm.utils.crypt.Md5.getMd5ByString(PWD).toLowerCase())
                .doPost(new NetTask(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void doInUI(Response response, Integer transfer) {
                        r[0] = response;
                    }
                });
        waitFor(() -> r[0] != null);
        ResponseUser u = r[0].modelFromData(ResponseUser.class);
        // Stored the way the login screen stores it, so screens started later see a logged-in
        // user.
        MainContext.setCurrentUserAndToken(u.user, u.student, u.access_token);
        return u;
    }
}
