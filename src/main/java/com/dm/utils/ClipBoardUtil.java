package com.dm.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Clipboard helper.
 */
public class ClipBoardUtil {

    /** Puts the text on the system clipboard. */
    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the text itself is the content.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
