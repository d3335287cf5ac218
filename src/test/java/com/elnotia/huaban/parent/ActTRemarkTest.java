/*
 * Checks the teacher remarks screen. Its header names the child, and its rows show teacher and
 * text. Tapping a remark opens the comment popup, and long-pressing it offers a copy that fills
 * the clipboard. A refresh the server refuses still ends. Each comment under a remark has a popup
 * menu whose copy works for any comment, while delete is visible only on one's own and asks for
 * confirmation first. Each call to remarks() starts a new screen and waits for its two rows.
 */
package com.elnotia.huaban.parent;

import static com.elnotia.huaban.parent.ActActivityTest.popup;
import static com.elnotia.huaban.parent.ActActivityTest.row;
import static com.elnotia.huaban.parent.ActActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.elnotia.huaban.parent.bean.TRemark;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class ActTRemarkTest extends AppTestBase {

    /**
     * Reads the text of the first item of the clipboard's primary clip, where the copy actions put
     * their text.
     */
    static String clip() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    static ListView remarks() {
        ListView lv = start(ActTRemark.class).findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        return lv;
    }

    @Test
    public void remarksCommentAndCopy() {
        login();
        ListView lv = remarks();
        assertEquals("乐乐在幼儿园的成长点滴", text(lv.getRootView(), R.id.title));
        assertEquals("王老师", text(row(lv, 0), R.id.tname));
        assertEquals("午饭吃得很干净。", text(row(lv, 1), R.id.content));
        // Clicking a remark row opens the comment popup for that remark.
        lv.performItemClick(row(lv, 1), 1, 1);
        ((EditText) popup().findViewById(R.id.edittext)).setText("谢谢李老师");
        popup().findViewById(R.id.send).performClick();
        assertEquals("评论成功", waitForToast());
        ListView coms = row(lv, 1).findViewById(R.id.comment_list);
        // The remark had no comments, so the new one is the only entry.
        assertEquals(1, coms.getAdapter().getCount());
        assertEquals("谢谢李老师", text(coms.getChildAt(0), R.id.content));
        // This is the long press on the whole row, which opens a dialog menu. Pressing a comment
        // opens the popup menu instead.
        lv.showContextMenuForChild(row(lv, 1)); // long press on the remark
        AlertDialog m = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("复制", String.valueOf(m.getListView().getAdapter().getItem(0)));
        shadowOf(m).clickOnItem(0);
        assertEquals("午饭吃得很干净。", clip());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        // The token is replaced so the refresh of a new remarks screen is refused.
        MainContext.setCurrentUserAndToken(MainContext.getCurrentUser(), MainContext.getStudents(), "expired");
        ActActivityTest.refusedPullEnds(start(ActTRemark.class).findViewById(R.id.ptr));
    }

    /** Long-presses comment c of the row: the copy/delete menu that opens. */
    static PopupMenu longPress(View row, int c) {
        ListView coms = row.findViewById(R.id.comment_list);
        coms.showContextMenuForChild(coms.getChildAt(c));
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void commentMenuCopiesAndDeletesOnlyOwn() {
        login();
        ListView lv = remarks();
        PopupMenu m = longPress(row(lv, 0), 1); // 王老师's reply
        // The reply is not the user's, so delete is hidden while copy still runs.
        assertFalse(m.getMenu().findItem(R.id.delete).isVisible());
        m.getMenu().performIdentifierAction(R.id.copy, 0);
        assertEquals("不客气", clip());
        m = longPress(row(lv, 0), 0);
        assertTrue(m.getMenu().findItem(R.id.delete).isVisible());
        // Delete does not remove anything yet; it opens a confirmation dialog.
        m.getMenu().performIdentifierAction(R.id.delete, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除这条评论吗？", shadowOf(d).getMessage().toString());
        ShadowToast.reset(); // the copy's toast is not the answer
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("评论已删除", waitForToast());
        ListView coms = row(lv, 0).findViewById(R.id.comment_list);
        assertEquals(1, coms.getAdapter().getCount());
        assertEquals("王老师：", text(coms.getChildAt(0), R.id.name));
        // A new screen reloads from the server, which shows that the deletion was stored.
        assertEquals(1, ((TRemark) remarks().getAdapter().getItem(0)).comment.size());
    }
}
