package com.dm.network;

import android.content.Context;
import android.widget.Toast;

/**
 * Callback of a {@link DhNet} request, called on the UI thread.
 */
public abstract class NetTask {
    final Context context;

    public NetTask(Context context) {
        this.context = context;
    }

    /** The server's reply; transfer is the percent sent while uploading, 100 once done. */
    public abstract void doInUI(Response response, Integer transfer);

    /** Network or parse failure; shows the response's message as a toast. */
    public void onErray(Response response) {
        Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
    }
}
