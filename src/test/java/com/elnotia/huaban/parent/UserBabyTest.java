/*
 * Drives the child-profile screen ActUserBaby under Robolectric and checks every change twice:
 * once on screen, and once in the server's stored record for student 201, read through child().
 * open() logs in, starts the screen with the first student held by MainContext, and blocks until
 * the server's details have filled it. pickRelation, customRelation and album reproduce the taps a
 * user makes on the relation wheel, the custom-relation screen and the portrait popup. The first
 * test makes a wheel change, a custom change and an album upload. The second test feeds an empty
 * relation, an unchanged pick and a cancelled pick, and expects the seeded values to survive each
 * one.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.ui.widget.pickerview.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

public class UserBabyTest extends AppTestBase {
    private static String child(String key) {
        // Reads one field of the server-side record for student 201, so an assertion proves what
        // the server stored rather than only what a label shows.
        return serverData(Config.act_user_child, "sid", "201").getString(key);
    }

    /** Opens the child's profile as the Me screen does, waiting for the server's details. */
    private static ActUserBaby open() {
        login();
        ActUserBaby a = start(ActUserBaby.class, new Intent(RuntimeEnvironment.getApplication(), ActUserBaby.class)
                .putExtra("student", MainContext.getStudents().get(0)));
        // The school label is filled only from the server reply, so an empty value means the
        // details request has not answered yet; asserting before that would race the reply.
        waitFor(() -> text(a, R.id.school).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Turns the relation wheel to index and confirms. */
    private static void pickRelation(ActUserBaby a, int index) {
        // Clears earlier toasts so that waitForToast or a null check afterwards sees only what
        // this pick raised.
        ShadowToast.reset();
        a.findViewById(R.id.item_relation).performClick();
        ((WheelView) a.popRelation.getContentView().findViewById(R.id.options_wheel)).setCurrentItem(index);
        a.popRelation.getContentView().findViewById(R.id.options_submit).performClick();
    }

    /** "其他" on the wheel, then the typed relation saved on the custom screen; returns the relation it was given. */
    private static String customRelation(ActUserBaby a, String typed) {
        // Index 6 does not save anything itself: it starts ActUserRelation for a result, which the
        // next lines capture and check.
        pickRelation(a, 6);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ActUserRelation.class.getName(), r.intent.getComponent().getClassName());
        // Robolectric only records started activities, so the custom screen is started by hand
        // from a copy of the captured intent.
        ActUserRelation u = start(ActUserRelation.class, new Intent(r.intent));
        ((EditText) u.findViewById(R.id.txt)).setText(typed);
        UserInfoTest.ok(u).performClick();
        // Passes the custom screen's result code and data back to ActUserBaby, completing the
        // round trip a real activity stack would make.
        shadowOf(a).receiveResult(r.intent, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
        // Returns the relation the custom screen was opened with, which is the relation current
        // before the change, not the typed one.
        return r.intent.getStringExtra("relation");
    }

    private static IntentForResult album(ActUserBaby a) {
        // Opens the portrait popup and taps its album entry; the recorded intent carries the
        // MediaStore.EXTRA_OUTPUT location the app expects the picker to fill.
        a.findViewById(R.id.item_potrait).performClick();
        a.pop.getContentView().findViewById(R.id.album).performClick();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void showsTheChildAndChangesRelationAndPortrait() throws Exception {
        ActUserBaby a = open();
        assertEquals("乐乐", text(a, R.id.name));
        assertEquals("向日葵幼儿园", text(a, R.id.school));
        assertEquals("大班一班", text(a, R.id.grade));
        // The expected birthday is computed from today, so the seeded child is always exactly five
        // years old when the test runs.
        assertEquals(LocalDate.now().minusYears(5).toString(), text(a, R.id.birthday));
        assertEquals("妈妈", text(a, R.id.relation));

        pickRelation(a, 0);
        assertEquals("称谓修改成功", waitForToast());
        assertEquals("爸爸", text(a, R.id.relation));
        assertEquals("爸爸", child("relation"));
        // The custom screen was opened after the wheel set the relation to the first option, so
        // that option is its starting value.
        assertEquals("爸爸", customRelation(a, "干妈"));
        assertEquals("称谓修改成功", waitForToast());
        assertEquals("干妈", child("relation"));

        // the album's picker crops straight into the given file, which is uploaded
        IntentForResult pick = album(a);
        // Reads the PNG from the server's files folder relative to the working directory, so tests
        // must run from the project root.
        byte[] png = Files.readAllBytes(Paths.get("stubs/apiserver/files/green.png"));
        Files.write(Paths.get(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png);
        ShadowToast.reset();
        // The result carries no data, so the app must take the picture from the output file it
        // chose and not from the returned intent.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals("上传完成", waitForToast());
        String photo = child("S_photo");
        // Downloads the stored photo URL and compares bytes, proving the upload reached the server
        // unaltered.
        assertArrayEquals(png, new URL(photo).openStream().readAllBytes());
        // The cached student in MainContext is updated after the upload reply, so the test polls
        // rather than asserting at once.
        waitFor(() -> photo.equals(MainContext.getStudentById("201").S_photo));
    }

    @Test
    public void keepsTheRelationWhenEmptyOrUnchangedAndCancelsAPhoto() {
        ActUserBaby a = open();
        // An empty entry is refused with a toast at once, without waiting for the server, and the
        // relation stays as seeded.
        customRelation(a, "");
        assertEquals("称谓为空,未修改", ShadowToast.getTextOfLatestToast());
        // The test relies on index 1 being the relation already stored: picking it must send no
        // request and raise no toast.
        pickRelation(a, 1);
        // Runs anything posted to the main looper, so a toast raised late would still be caught by
        // the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("妈妈", child("relation"));

        // A cancelled album pick shows the cancel toast and leaves the seeded portrait on the
        // server.
        shadowOf(a).receiveResult(album(a).intent, Activity.RESULT_CANCELED, null);
        assertEquals("取消操作", ShadowToast.getTextOfLatestToast());
        assertEquals(Config.server + "/files/yellow.png", child("S_photo"));
    }
}
