/*
 * Checks the class screen's teacher and classmate grids, then opens a member's large photo from
 * either grid. Clicking a grid item starts ActClasssImg, which the tests start by hand from the
 * captured intent. For a teacher, tapping the name line opens a dialog: its positive button dials
 * the number and its negative button starts nothing.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The class screen lists teachers and classmates; a teacher's large photo offers a call. */
public class ClassTest extends AppTestBase {
    @Test
    public void classListsTeachersAndClassmatesAndCallsATeacher() {
        login();
        ActClasss a = start(ActClasss.class);
        TextView title = a.findViewById(R.id.title);
        // The title is set only once the class reply arrives, and its teacher and child counts
        // match the two grids below.
        waitFor(() -> title.getText().toString().contains("共有"));
        assertEquals("乐乐的班级共有3名老师和5个小朋友", title.getText().toString());
        GridView t = a.findViewById(R.id.t_grid), s = a.findViewById(R.id.s_grid);
        assertEquals(3, t.getAdapter().getCount());
        assertEquals(5, s.getAdapter().getCount());
        // A null sex falls back to the women icon.
        assertEquals(R.drawable.women, MainContext.getManOrWomenIcon(null)); // no sex given: the default icon

        // No view is passed, because the click handler uses only the position.
        t.performItemClick(null, 0, 0);
        Intent i = next(a);
        assertEquals(ActClasssImg.class.getName(), i.getComponent().getClassName());
        ActClasssImg img = start(ActClasssImg.class, i);
        assertEquals("王老师 13900000001", ((TextView) img.findViewById(R.id.name_mobile)).getText().toString());
        img.findViewById(R.id.name_mobile).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Idling after the click lets the dialog's posted work run, so the call intent is
        // recorded.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent call = next(img);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void classmatePhotoHasNoNumberAndCancelCallsNobody() {
        login();
        ActClasss a = start(ActClasss.class);
        GridView t = a.findViewById(R.id.t_grid), s = a.findViewById(R.id.s_grid);
        // The classmate grid fills after the reply, so the test waits for all five children before
        // clicking.
        waitFor(() -> s.getAdapter().getCount() == 5);
        // Position 2 of the classmate grid, whose photo screen hides the name and number line
        // altogether.
        s.performItemClick(null, 2, 0);
        ActClasssImg img = start(ActClasssImg.class, next(a));
        assertEquals(View.GONE, img.findViewById(R.id.name_mobile).getVisibility());

        t.performItemClick(null, 2, 0);
        ActClasssImg teacher = start(ActClasssImg.class, next(a));
        teacher.findViewById(R.id.name_mobile).performClick();
        // Cancelling the call prompt must leave no started activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(teacher).getNextStartedActivity());
    }
}
