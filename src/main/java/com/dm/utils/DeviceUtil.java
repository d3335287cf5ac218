package com.dm.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identity.
 */
public class DeviceUtil {

    /** The telephony device id, or the ANDROID_ID when the device id is not allowed or missing. */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            // Throws SecurityException when the phone-state permission is missing.
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // not allowed on this device: fall back below
        }
        // getDeviceId can also return null, for example on devices without telephony.
        return id != null ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
