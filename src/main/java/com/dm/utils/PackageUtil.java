package com.dm.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Installed-package state, version and install.
 */
public class PackageUtil {

    /** Installed, same or newer version than the given one. */
    public static final int INSTALLED = 1;
    /** Installed, and the given version code is newer. */
    public static final int INSTALLED_UPDATE = 2;

    /**
     * Compares the installed versionCode of the package (looked up with flags) with versionCode:
     * {@link #INSTALLED_UPDATE} when versionCode is greater, {@link #INSTALLED} otherwise, and
     * otherState when the package is not installed or versionCode is not a number.
     */
    public static int getAPKState(PackageManager pm, String packageName, int flags, String versionCode, int otherState) {
        try {
            PackageInfo info = pm.getPackageInfo(packageName, flags);
            // Example: versionCode "12" against installed 10 gives INSTALLED_UPDATE; "10" gives
            // INSTALLED.
            return Integer.parseInt(versionCode.trim()) > info.versionCode ? INSTALLED_UPDATE : INSTALLED;
        } catch (Exception e) {
            return otherState;
        }
    }

    /** Opens the system installer on the apk file. */
    public static void install(Context context, File apk) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /** This app's versionCode as text. */
    public static String getCurrentVersion(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
