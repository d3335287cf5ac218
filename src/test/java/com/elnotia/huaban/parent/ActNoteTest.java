/*
 * Covers the notices list hosted in the main tab and the notice detail screen. Opening a notice
 * greys its title, and that state is still there when the list is shown again. The detail loads
 * comments, adds one, and shows a picture viewer. Tapping a row's comment count opens the detail
 * scrolled to the comments, where only one's own comment can be deleted. A detail opened by notice
 * id refuses an empty comment and closes on a sideways swipe. List helpers come from
 * ActActivityTest.
 */
package com.elnotia.huaban.parent;

import static com.elnotia.huaban.parent.ActActivityTest.longPress;
import static com.elnotia.huaban.parent.ActActivityTest.row;
import static com.elnotia.huaban.parent.ActActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnotia.huaban.parent.bean.NoteDetailCom;
import com.meldeto.ActImgWithDotViewer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ActNoteTest extends AppTestBase {

    /** The notices tab as ActMain hosts it, with its first page shown. */
    static ListView notes(ActMain main) {
        // The notices screen runs inside ActMain, so main is set as parent before setup runs the
        // lifecycle.
        ActivityController<ActNote> c = Robolectric.buildActivity(ActNote.class, new Intent(main, ActNote.class));
        shadowOf(c.get()).setParent(main);
        ListView lv = c.setup().get().findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter().getCount() == 5);
        return lv;
    }

    static int color(ListView lv, int i) {
        return ((TextView) row(lv, i).findViewById(R.id.note_title)).getCurrentTextColor();
    }

    @Test
    public void noticesPageGreyReadOnesAndDetailTakesComments() {
        login();
        ActMain main = start(ActMain.class);
        ListView lv = notes(main);
        // Scrolling to the fifth row loads the second page, which brings the list to seven rows.
        row(lv, 4);
        waitFor(() -> lv.getAdapter().getCount() == 7);
        assertEquals("春季运动会通知", text(row(lv, 1), R.id.note_title));
        // Clicking a notice both starts its detail and marks it read.
        lv.performItemClick(row(lv, 1), 1, 1);
        Intent i = next(main);
        int grey = main.getResources().getColor(R.color.notice_readed);
        assertEquals(grey, color(lv, 1));
        // Only the opened row turns grey; row 0 keeps the unread black.
        assertEquals(main.getResources().getColor(R.color.black), color(lv, 0));
        assertEquals(grey, color(notes(main), 1)); // kept for the next time

        ActNoteDetail d = start(ActNoteDetail.class, i);
        // The detail's comment list starts with the notice's two comments.
        rows(d, R.id.comment_list, 2);
        assertEquals("春季运动会通知", text(d.getWindow().getDecorView(), R.id.note_detail_title));
        assertEquals("本周五上午举行春季亲子运动会，欢迎家长参加。", text(d.getWindow().getDecorView(), R.id.note_web));
        ((EditText) d.findViewById(R.id.note_detail_comment)).setText("好的");
        d.findViewById(R.id.note_detail_comment_send).performClick();
        assertEquals("发表评论成功", waitForToast());
        // The new comment is appended at the end of the list, so it is item 2.
        ListView coms = rows(d, R.id.comment_list, 3);
        assertEquals("好的", ((NoteDetailCom) coms.getAdapter().getItem(2)).NC_content);
        // The count label follows the list, going from two comments to three.
        assertEquals("(3)", text(d.getWindow().getDecorView(), R.id.count_comment));
        GridView g = d.findViewById(R.id.pic_grid);
        g.performItemClick(g.getChildAt(1), 1, 1);
        Intent v = next(d);
        assertEquals(ActImgWithDotViewer.class.getName(), v.getComponent().getClassName());
        assertTrue(v.getStringArrayExtra("image_urls")[v.getIntExtra("image_index", -1)].endsWith("/blue.png"));
    }

    @Test
    public void commentCountJumpsToCommentsWhereOnlyOwnCanBeDeleted() {
        login();
        ActMain main = start(ActMain.class);
        // The comment-count view of row 1 opens the same detail, this time asking it to scroll to
        // the comments.
        row(notes(main), 1).findViewById(R.id.note_comment_num).performClick();
        Intent i = next(main);
        ActNoteDetail d = start(ActNoteDetail.class, i);
        ListView coms = rows(d, R.id.comment_list, 2);
        ScrollView sv = d.findViewById(R.id.scrollview);
        // The scroll runs after a delay, so the looper is idled past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(sv.getScrollY() > 0);
        // Scrolled fully down means the child's height minus the viewport height.
        assertEquals(sv.getChildAt(0).getHeight() - sv.getHeight(), sv.getScrollY());
        assertNull(longPress(coms, 1)); // 果果爸爸's: no menu
        AlertDialog m = longPress(coms, 0);
        assertEquals("删除此评论", String.valueOf(m.getListView().getAdapter().getItem(0)));
        shadowOf(m).clickOnItem(0);
        assertEquals("评论已删除", waitForToast());
        assertEquals("(1)", text(d.getWindow().getDecorView(), R.id.count_comment));
        // A fresh detail from the same intent loads one comment from the server, so the deletion
        // was stored.
        ListView again = rows(start(ActNoteDetail.class, i), R.id.comment_list, 1);
        assertEquals("需要穿运动鞋吗？", ((NoteDetailCom) again.getAdapter().getItem(0)).NC_content);
    }

    @Test
    public void pushOpensByIdEmptyCommentRefusedAndSwipeCloses() {
        login();
        // With no notice in the intent, the screen shows its invalid-notice toast.
        start(ActNoteDetail.class);
        assertEquals("通知无效,该通知可能已失效或被删除", waitForToast());
        // Only the notice id and the child ids are passed, as from a push, so the screen must
        // fetch the notice itself.
        ActNoteDetail d = start(ActNoteDetail.class, new Intent(RuntimeEnvironment.getApplication(),
                ActNoteDetail.class).putExtra("nid", "703").putExtra("sids", new String[] {"201"}));
        View decor = d.getWindow().getDecorView();
        waitFor(() -> "体检安排".equals(text(decor, R.id.note_detail_title)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.single_pic).getVisibility());
        d.findViewById(R.id.note_detail_comment_send).performClick();
        // An empty comment is refused at once with a toast and no request.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // With no comments the count shows nothing rather than "(0)".
        assertEquals("", text(decor, R.id.count_comment));
        ((EditText) d.findViewById(R.id.note_detail_comment)).setText("好的");
        d.findViewById(R.id.note_detail_comment_send).performClick();
        rows(d, R.id.comment_list, 1);
        assertEquals("(1)", text(decor, R.id.count_comment));
        // The reset makes waitForToast wait for the delete's toast, not the comment one before it.
        ShadowToast.reset();
        shadowOf(longPress(d.findViewById(R.id.comment_list), 0)).clickOnItem(0);
        assertEquals("评论已删除", waitForToast());
        assertEquals("", text(decor, R.id.count_comment)); // as with no comments
        // The finger goes down at x = 10 and moves eight times by 30 px to x = 250, with y
        // changing by only 5 px.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (int x = 40; x <= 250; x += 30) {
            decor.dispatchTouchEvent(MotionEvent.obtain(0, x * 2, MotionEvent.ACTION_MOVE, x, 205, 0));
        }
        // Moving alone does not close the screen; the lift at the end does.
        assertFalse(d.isFinishing());
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 250, 205, 0));
        assertTrue(d.isFinishing());
    }
}
