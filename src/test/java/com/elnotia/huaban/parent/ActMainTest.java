/*
 * Checks that the main tab host binds its four tab tags to their screens with the first tab
 * selected. The home screen's more-notices button, once home has main as its parent, switches the
 * host to the notices tab.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.Test;

public class ActMainTest extends AppTestBase {
    @Test
    public void fourTabsAndMoreNoticesOpensTheNoticesTab() {
        login();
        ActMain main = start(ActMain.class);
        TabHost host = main.getTabHost();
        String[] names = { "首页", "通知", "发现", "我" };
        Class<?>[] screens = { ActHuaban.class, ActNote.class, ActExplore.class, ActUser.class };
        for (int i = 0; i < 4; i++) {
            // Each tab is found by its label tag, and the class named in its content intent must
            // be the expected screen.
            assertEquals(screens[i].getName(), shadowOf(shadowOf(host).getSpecByTag(names[i])).getContentAsIntent()
                    .getComponent().getClassName());
        }
        assertEquals(0, host.getCurrentTab());
        ActHuaban home = start(ActHuaban.class);
        // With main as its parent, the home screen reaches the tab host through getParent. Without
        // it, the button's click could not change the tab.
        shadowOf(home).setParent(main);
        home.findViewById(R.id.note_more).performClick();
        assertEquals(1, host.getCurrentTab());
    }
}
