/*
 * Static helpers that fetch the system InputMethodManager from a Context on each call. The View
 * overloads use that view's context and window token. The Activity overloads act on the currently
 * focused view and return false when nothing has focus. The returned booleans come straight from
 * the manager.
 */
package com.dm.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软件盘交互工具类
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class InputMethodUtils {

    /** 切换键盘显示与隐藏(show键盘--》hide键盘, hide键盘--》show键盘, 无flag) */
    public static void toggleSoftInput(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no show flags and HIDE_NOT_ALWAYS, the toggle does not hide a keyboard that was
        // opened with SHOW_FORCED.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 系统调用键盘显示
     * @param view
     */
    public static boolean showSoftInput(View view){
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        return imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static boolean showSoftInput(Activity activity){
        View focusView = activity.getCurrentFocus();
        // Without a focused view there is nothing to attach input to, so the method returns false.
        return focusView != null ? showSoftInput(focusView):false;
    }

    /** 系统调用键盘隐藏 */
    public static boolean hideSoftInput(View view){
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard however it was shown.
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean hideSoftInput(Activity activity){
        boolean imhide = false;
        if(activity.getCurrentFocus()!=null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus is called a second time here, after the null check.
            imhide = imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        return imhide;
    }

    public static boolean isActive(Context context){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive with no arguments reports whether any view is currently active in the input
        // method.
        return imm.isActive();
    }

}
