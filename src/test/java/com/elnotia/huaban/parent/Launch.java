/*
 * Walks the app screen by screen: it starts AppStart, takes each intent the current screen started
 * and starts that screen in turn. Each screen is printed after a settle delay. The walk ends when
 * nothing more is started, at the tab host, or at a login screen when no credentials were given.
 */
package com.elnotia.huaban.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start in its host: the stand-in server, then AppStart, following each screen the app opens and printing
 * what it shows. With -Dmobile and -Dpwd it types them on the login screen and logs in. Not part of the test suite:
 * run it with the README's start command.
 */
public class Launch extends AppTestBase {
    /**
     * Looked up by the tab host's current tab index, so the order must match the order of the
     * tabs.
     */
    private static final List<Class<? extends Activity>> TABS = List.of(ActHuaban.class, ActNote.class, ActExplore.class, ActUser.class);

    @Test
    public void run() {
        String mobile = System.getProperty("mobile"), pwd = System.getProperty("pwd");
        Activity a = show(start(AppStart.class));
        while (true) {
            Intent i;
            try {
                i = next(a);
            } catch (AssertionError noMore) {
                show(a);
                return;
            }
            a = start(classOf(i), i);
            // Starts the current tab's activity separately, with the tab host as its parent, then
            // prints it and stops.
            if (a instanceof TabActivity) {
                show(a);
                Class<? extends Activity> tab = TABS.get(((TabActivity) a).getTabHost().getCurrentTab());
                Activity child = start(tab, new Intent(a, tab));
                shadowOf(child).setParent(a);
                show(child);
                return;
            }
            show(a);
            // With both credentials, it types them and logs in; the next loop iteration follows
            // the screen the login starts.
            if (a instanceof ActLogin && mobile != null && pwd != null) {
                ((EditText) a.findViewById(R.id.login_cellphone)).setText(mobile);
                ((EditText) a.findViewById(R.id.login_pwd)).setText(pwd);
                System.out.println("[launch] login as " + mobile);
                a.findViewById(R.id.login).performClick();
            } else if (a instanceof ActLogin) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent i) {
        try {
            // Unchecked cast: a started class that is not an Activity would fail later, not here.
            return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Prints the screen's texts, the latest toast and dialog. */
    private static Activity show(Activity a) {
        // Waits three seconds of wall-clock time, so that asynchronous loads can land before the
        // views are read.
        long settle = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > settle);
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        System.out.println("\n===== " + a.getClass().getSimpleName() + " =====");
        System.out.println(String.join(" | ", texts));
        if (ShadowToast.getLatestToast() != null) System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            List<String> dt = new ArrayList<>();
            collect(d.getWindow().getDecorView(), dt);
            System.out.println("[dialog] " + String.join(" | ", dt));
        }
        return a;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString().trim();
            // An empty EditText is shown by its hint in brackets.
            if (s.isEmpty() && v instanceof EditText && t.getHint() != null) s = "[" + t.getHint() + "]";
            // Newlines are flattened, so each screen prints on one line.
            if (!s.isEmpty()) out.add(s.replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
