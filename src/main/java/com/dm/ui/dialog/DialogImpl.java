/*
 * Implements IDialog by sending every message-dialog variant to one private builder, which differs
 * only in button texts and cancelability. Progress dialogs go straight to ProgressDialog.show.
 */
package com.dm.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * dlib's IDialog, built on AlertDialog and ProgressDialog.
 */
public class DialogImpl implements IDialog {

    @Override
    public void showDialog(Context ctx, String title, String msg, DialogCallBack callBack) {
        // Passes the default confirm and cancel texts, so both buttons appear.
        showDialog(ctx, title, msg, "确定", "取消", callBack);
    }

    @Override
    public void showDialog(Context ctx, String title, String msg, String okText, String cancelText, DialogCallBack callBack) {
        show(ctx, title, msg, okText, cancelText, callBack, true);
    }

    @Override
    public void showDialogNoCancel(Context ctx, String title, String msg, String okText, String cancelText, DialogCallBack callBack) {
        show(ctx, title, msg, okText, cancelText, callBack, false);
    }

    @Override
    public void showDialogSingleBtn(Context ctx, String title, String msg, String okText, DialogCallBack callBack) {
        // The empty cancel text makes show skip the negative button, which leaves only the confirm
        // one.
        show(ctx, title, msg, okText, "", callBack, true);
    }

    @Override
    public ProgressDialog showProgressDialog(Context ctx, String title, String msg, boolean cancelable) {
        // The true argument makes the progress dialog indeterminate.
        return ProgressDialog.show(ctx, title, msg, true, cancelable);
    }

    private void show(Context ctx, String title, String msg, String okText, String cancelText, DialogCallBack callBack, boolean cancelable) {
        // Both buttons share this listener, so which arrives as BUTTON_POSITIVE or
        // BUTTON_NEGATIVE. Closing with back or an outside touch triggers no button, so the
        // callback is not called then.
        DialogInterface.OnClickListener l = (d, which) -> callBack.onClick(which);
        AlertDialog.Builder b = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setCancelable(cancelable);
        if (!TextUtils.isEmpty(okText)) {
            b.setPositiveButton(okText, l);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            b.setNegativeButton(cancelText, l);
        }
        b.show();
    }
}
