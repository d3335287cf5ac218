/*
 * Checks ActUser, the profile tab, which runs as a child of ActMain: the parent is attached before
 * setup so it is present from creation. The test checks the logged-in user's name, nickname and
 * mobile, then waits for the two child rows. Only the first child's age label carries the birthday
 * drawable. Finally it checks that a child row and each item start the expected screen.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dm.ui.widget.linearlistview.LinearListView;
import com.elnotia.huaban.parent.bean.Student;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UserTest extends AppTestBase {
    @Test
    public void showsProfileAndChildrenAndOpensEachItem() {
        login();
        MainContext.getCurrentUser().P_photo = null; // no photo: the refresh keeps the default portrait
        ActMain main = start(ActMain.class);
        ActivityController<ActUser> c = Robolectric.buildActivity(ActUser.class);
        // The parent is set on the shadow before setup() so it is already present when onCreate
        // runs.
        shadowOf(c.get()).setParent(main);
        ActUser a = c.setup().get();
        assertEquals("林晓", ((TextView) a.findViewById(R.id.name)).getText().toString());
        assertEquals("乐乐妈妈", ((TextView) a.findViewById(R.id.nickname)).getText().toString());
        assertEquals(MOBILE, ((TextView) a.findViewById(R.id.mobile)).getText().toString());
        LinearListView kids = a.findViewById(R.id.s_listview);
        // Child rows are added only after the server reply, so the test polls for two of them.
        waitFor(() -> kids.getChildCount() == 2);
        // 乐乐 was born five years ago today: only his row has the cake
        TextView age = kids.getChildAt(0).findViewById(R.id.age);
        assertEquals("乐乐", ((TextView) kids.getChildAt(0).findViewById(R.id.txt)).getText().toString());
        assertEquals("5岁", age.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable; it is present only for the
        // child whose birthday is today.
        assertNotNull(age.getCompoundDrawables()[2]);
        assertNull(((TextView) kids.getChildAt(1).findViewById(R.id.age)).getCompoundDrawables()[2]);

        kids.getChildAt(1).performClick();
        // The second row passes its Student, serialised, as the "student" extra; that student's id
        // is 202.
        Intent baby = next(a);
        assertEquals(ActUserBaby.class.getName(), baby.getComponent().getClassName());
        assertEquals("202", ((Student) baby.getSerializableExtra("student")).S_id);
        a.findViewById(R.id.item_fav).performClick();
        // next(a) takes the started intents in order, so each tap is checked against the screen it
        // opened.
        assertEquals(ActUserFav.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.item_me).performClick();
        assertEquals(ActUserInfo.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.setting).performClick();
        assertEquals(ActSet.class.getName(), next(a).getComponent().getClassName());
    }
}
