/*
 * Checks the two picture viewers on pictures served from Config.server. The dot viewer pages
 * through a list of URLs, marks the current page's dot and saves the picture shown. The single
 * viewer shows one URL and offers saving only when asked through extras, via a long-press popup.
 * The saved helper checks both toasts and compares the written file byte for byte with the served
 * one.
 */
package com.elnotia.huaban.parent;

import static com.elnotia.huaban.parent.ActActivityTest.popup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.dlib.R;
import com.meldeto.ActCommonSingleImg;
import com.meldeto.ActImgWithDotViewer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class ImgViewerTest extends AppTestBase {

    /**
     * Builds the URL of a served PNG, so "green" resolves to /files/green.png on the server.
     */
    static String url(String name) {
        return Config.server + "/files/" + name + ".png";
    }

    /** Checks the toasts of a save and that the served picture was written under the download path. */
    static void saved(String name) throws Exception {
        String path = Config.getDownloadPath();
        assertEquals("图片将被下载到" + path, ShadowToast.getTextOfLatestToast());
        // Counting toasts catches the second one even though the first is still the latest when
        // the wait begins.
        int n = ShadowToast.shownToastCount();
        waitFor(() -> ShadowToast.shownToastCount() > n);
        assertEquals("图片已被下载到" + path, ShadowToast.getTextOfLatestToast());
        // The saved file must match byte for byte the file the server serves from its files
        // directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/apiserver/files/" + name + ".png").toPath()),
                Files.readAllBytes(new File(path, name + ".png").toPath()));
    }

    @Test
    public void dotViewerPagesAndSavesTheShownPicture() throws Exception {
        ActImgWithDotViewer a = start(ActImgWithDotViewer.class, new Intent(RuntimeEnvironment.getApplication(),
                ActImgWithDotViewer.class).putExtra("image_urls", new String[] {url("red"), url("green"), url("blue")})
                .putExtra("image_index", 1).putExtra("title", "晨间律动"));
        LinearLayout dots = a.findViewById(R.id.indicator);
        ViewPager vp = a.findViewById(R.id.viewpager);
        // One dot per URL; the current page's dot is enabled and the others are disabled.
        assertEquals(3, dots.getChildCount());
        assertEquals(1, vp.getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        // Waits until any page the ViewPager has built shows its image, since pages are loaded
        // asynchronously and only nearby pages exist as children.
        waitFor(() -> {
            for (int k = 0; k < vp.getChildCount(); k++) {
                if (((ImageView) vp.getChildAt(k).findViewById(R.id.pic)).getDrawable() != null) return true;
            }
            return false;
        });
        a.findViewById(R.id.img_save).performClick();
        saved("green");
        // Idling after the page change lets the pager's listener move the enabled dot from 1 to 2.
        vp.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dots.getChildAt(2).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());
        a.findViewById(R.id.img_save).performClick();
        saved("blue");
    }

    @Test
    public void singleViewerShowsThePictureAndSavesOnLongPressWhenAllowed() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActCommonSingleImg.class);
        // Starts from a copy, so this viewer's extras stay off i, which is reused below.
        ActCommonSingleImg s = start(ActCommonSingleImg.class, new Intent(i).putExtra("image_url", url("purple")));
        ImageView pic = s.findViewById(R.id.image);
        waitFor(() -> pic.getDrawable() != null && s.findViewById(R.id.loading).getVisibility() == View.GONE);
        // Without the isDownload extra, the save button and the centre title stay hidden.
        assertEquals(View.GONE, s.findViewById(R.id.img_save).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.title_center).getVisibility());

        ActCommonSingleImg a = start(ActCommonSingleImg.class, i.putExtra("image_url", url("yellow"))
                .putExtra("isDownload", true).putExtra("title", "乐乐").putExtra("title_position", 2));
        assertEquals("乐乐", ((TextView) a.findViewById(R.id.title_center)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_save).getVisibility());
        ImageView p2 = a.findViewById(R.id.image);
        waitFor(() -> p2.getDrawable() != null);
        // A DOWN with no UP, then one second of clock time, makes the touch a long press that
        // opens the save popup.
        p2.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held: long press
        // The plain R in this file comes from the library, so the popup's save id is taken from
        // the app's R.
        popup().findViewById(com.elnotia.huaban.parent.R.id.save).performClick();
        saved("yellow");
    }
}
