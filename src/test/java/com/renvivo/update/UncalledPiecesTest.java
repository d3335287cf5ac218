/*
 * Calls helper classes directly and checks each result, using a plain Robolectric Activity where a
 * context or views are needed. The first test covers object cloning, plain and timed averaging,
 * the soft-keyboard helpers, the accordion and paging adapters, and a ViewPager that can block
 * left swipes. The second covers the update-description XML parser and how it picks a package for
 * the CPU.
 */
package com.renvivo.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dm.ui.widget.accordion.DAccordionAdapter;
import com.dm.ui.widget.pagerlistview.PagingBaseAdapter;
import com.dm.utils.InputMethodUtils;
import com.dm.utils.ObjectUtil;
import com.dm.utils.assist.Averager;
import com.dm.utils.assist.TimeAverager;
import com.elnotia.huaban.parent.views.NoFliperViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.util.*;

/** dlib and camera-SDK pieces the app never calls, called directly. */
@RunWith(RobolectricTestRunner.class)
public class UncalledPiecesTest {
    @Test
    public void dlibPieces() throws Exception {
        ArrayList<String> l = new ArrayList<>(Arrays.asList("a", "b"));
        // An ArrayList clone is equal to the original but is a different instance, while a plain
        // Object comes back as the same instance.
        assertEquals(l, ObjectUtil.cloneObject(l));
        assertNotSame(l, ObjectUtil.cloneObject(l));
        Object plain = new Object();
        assertSame(plain, ObjectUtil.cloneObject(plain));

        Averager av = new Averager();
        // An Averager with no values reports 0; after 2, 3 and 7 it reports (2+3+7)/3 = 4.0.
        assertEquals(0, av.getAverage());
        av.add(2);
        av.add(3);
        av.add(7);
        assertEquals(4.0f, av.getAverage());
        TimeAverager t = new TimeAverager();
        t.start();
        Thread.sleep(20);
        // endAndRestart closes the first interval, which spans the 20 ms sleep and so must be at
        // least 20, and starts a second one.
        long first = t.endAndRestart();
        assertTrue(first >= 20);
        // average() is the mean of the two recorded intervals: the first plus the one end() just
        // closed, divided by 2.
        assertEquals((first + t.end()) / 2f, t.average().floatValue(), 0.001);

        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        EditText e = new EditText(a);
        a.setContentView(e);
        e.requestFocus();
        shadowOf(a).setCurrentFocus(e); // the host does not track the focus for getCurrentFocus
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput reports success and the input method shadow shows the keyboard; hide then
        // toggle flip that state back and forth.
        assertTrue(InputMethodUtils.showSoftInput(a));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        InputMethodUtils.hideSoftInput(a);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        InputMethodUtils.toggleSoftInput(a);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Header and content views are never built here; only item access and the collapse and
        // expand callbacks are exercised.
        DAccordionAdapter<String> acc = new DAccordionAdapter<String>(a, l) {
            public View getHeaderView(int position, ViewGroup convertHeader) { return null; }
            public View getContentView(int position, ViewGroup convertContent) { return null; }
        };
        assertEquals(2, acc.getCount());
        assertEquals("b", acc.getItem(1));
        LinearLayout section = new LinearLayout(a);
        View head = new View(a), body = new View(a);
        section.addView(head);
        section.addView(body);
        // The section holds the header and then the body; the test expects collapsing at the
        // header to hide the body and expanding to show it again.
        acc.onCollapsed(0, head);
        assertEquals(View.GONE, body.getVisibility());
        acc.onExpanded(0, head);
        assertEquals(View.VISIBLE, body.getVisibility());

        PagingBaseAdapter<String> pg = new PagingBaseAdapter<String>() {
            public int getCount() { return items.size(); }
            public Object getItem(int i) { return items.get(i); }
            public long getItemId(int i) { return i; }
            public View getView(int i, View v, ViewGroup g) { return null; }
        };
        // A one-element array lets the anonymous observer increment a count the test can read.
        int[] changes = {0};
        pg.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changes[0]++;
            }
        });
        // The first call appends, the second inserts at index 0, giving z, a, b; together with
        // removeAllItems that is three changes, each notifying the observer once.
        pg.addMoreItems(l);
        pg.addMoreItems(0, List.of("z"));
        assertEquals(Arrays.asList("z", "a", "b"), Arrays.asList(pg.getItem(0), pg.getItem(1), pg.getItem(2)));
        pg.removeAllItems();
        assertEquals(0, pg.getCount());
        assertEquals(3, changes[0]);

        // a swipe to the left, blocked, that starts on a clickable page
        NoFliperViewPager vp = new NoFliperViewPager(a);
        // isViewFromObject compares identity because instantiateItem returns the page view itself
        // as the key.
        vp.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
            public Object instantiateItem(ViewGroup g, int i) {
                View page = new View(a);
                page.setClickable(true);
                g.addView(page);
                return page;
            }
        });
        a.setContentView(vp);
        shadowOf(Looper.getMainLooper()).idle(); // laid out, with its pages
        // Blocks swipes to the left, the direction the following moves take.
        vp.setFliperLeft(false);
        // The finger goes down at x=300, then moves left to x=100 in 20 px steps, with event times
        // of 20 to 200 ms; a blocked pager must still show scrollX 0.
        vp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int x = 280; x >= 100; x -= 20) {
            vp.dispatchTouchEvent(MotionEvent.obtain(0, 300 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        assertEquals(0, vp.getScrollX());
    }

    @Test
    public void updateDescriptionPicksThePackageForTheCpu() {
        // Forces Build.CPU_ABI so CpuType reports x86 whatever the host is.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        assertEquals("x86", new CpuInfo().CpuType());
        // Four packages: one for arm*, one for x86 needing the sse2 feature, a plain x86 one and a
        // catch-all *.
        String pkgs = "<package><item cpu=\"arm*\">arm.apk</item><item cpu=\"x86\" features=\"sse2\">sse2.apk</item><item cpu=\"x86\">x86.apk</item><item cpu=\"*\">any.apk</item></package>";
        ParseVersionXml p = new ParseVersionXml();
        assertTrue(p.parseXml(new ByteArrayInputStream(("<update><version>12</version><tips>new</tips><force>true</force>"
                + pkgs + "</update>").getBytes())));
        assertEquals(12, p.getVersionCode());
        assertEquals("new", p.getTips());
        assertTrue(p.isForce());
        // The test expects the plain x86 package, so the sse2 item is not chosen on this host and
        // the x86 match comes ahead of the catch-all.
        assertEquals("x86.apk", p.getDownloadAddress());

        p = new ParseVersionXml();
        // With only an arm* item there is no package for x86: parsing reports false and the
        // download address stays null.
        assertFalse(p.parseXml(new ByteArrayInputStream("<update><package><item cpu=\"arm*\">a.apk</item></package></update>".getBytes())));
        assertNull(p.getDownloadAddress());
        // A document carrying a DOCTYPE with an entity declaration makes parseXml return false,
        // even though its packages would match.
        assertFalse(new ParseVersionXml().parseXml(new ByteArrayInputStream(
                ("<!DOCTYPE update [<!ENTITY e \"x\">]><update>" + pkgs + "</update>").getBytes())));

        // The * matches any run of characters, including an empty one, but the whole text must
        // match from its start: "arm*" accepts "armv7" and rejects "xarm".
        assertTrue(ParseVersionXml.wildcardMatch("arm*7", "armv7"));
        assertTrue(ParseVersionXml.wildcardMatch("*v7", "armv7"));
        assertFalse(ParseVersionXml.wildcardMatch("arm*", "xarm"));
    }
}
