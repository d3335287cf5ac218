package com.dm.ui.dialog;

/**
 * Gets the button a dialog was closed with: DialogInterface.BUTTON_POSITIVE (-1) for confirm,
 * BUTTON_NEGATIVE (-2) for the other one.
 */
public interface DialogCallBack {
    /**
     * Called only from a button click; closing by back or outside touch calls nothing.
     */
    void onClick(int what);
}
