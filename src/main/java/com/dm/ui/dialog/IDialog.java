package com.dm.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows the app's message and progress dialogs. An empty button text means no such button.
 */
public interface IDialog {

    /** Confirm and cancel buttons with the default texts. */
    void showDialog(Context ctx, String title, String msg, DialogCallBack callBack);

    /**
     * Both buttons report to the one callBack, told apart by the button constant.
     */
    void showDialog(Context ctx, String title, String msg, String okText, String cancelText, DialogCallBack callBack);

    /** Like showDialog, but back and outside touches don't close it. */
    void showDialogNoCancel(Context ctx, String title, String msg, String okText, String cancelText, DialogCallBack callBack);

    /**
     * Only a confirm button; back and outside touches still close it.
     */
    void showDialogSingleBtn(Context ctx, String title, String msg, String okText, DialogCallBack callBack);

    /** Shows and returns an indeterminate progress dialog. */
    ProgressDialog showProgressDialog(Context ctx, String title, String msg, boolean cancelable);
}
