package com.elnotia.huaban.parent.jpush;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

/**
 * Switches push on and off and sets how its notifications alert: lights always, sound and
 * vibration as the user chose in settings.
 */
public class JPushHuabanUtil {

	public static void resumePush(Context context) {
		JPushInterface.resumePush(context);
	}

	public static void stopPush(Context context) {
		// Use resumePush to turn push back on.
		JPushInterface.stopPush(context);
	}

	public static void clearAllNotifications(Context context) {
		JPushInterface.clearAllNotifications(context);
	}

	public static void setNotifactionType(Context context, Boolean sound, Boolean vibrate) {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
		// A null sound or vibrate throws when unboxed; lights are always on.
		builder.notificationDefaults = Notification.DEFAULT_LIGHTS | (sound ? Notification.DEFAULT_SOUND : 0)
				| (vibrate ? Notification.DEFAULT_VIBRATE : 0);
		// Applies to notifications built after this call.
		JPushInterface.setDefaultPushNotificationBuilder(builder);
	}
}
