package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the push service SDK's notification builder (the SDK is not served by any registry here): holds the
 * {@link android.app.Notification} defaults (sound, vibration, lights flags) for push notifications.
 */
public class BasicPushNotificationBuilder {

	public int notificationDefaults;

	/**
	 * The context is ignored; the SDK's builder builds notifications.
	 */
	public BasicPushNotificationBuilder(Context context) {
	}
}
