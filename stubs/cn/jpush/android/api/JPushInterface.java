package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the push service SDK's entry class (the SDK is not served by any registry here). No connection to a
 * push server is made: it keeps what the app sets (alias, tags, stopped/resumed, notification builder) in static
 * state so it can be read back, and logs the calls in debug mode.
 */
public class JPushInterface {

	/** Bundle keys of the notification that opened an activity. */
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String TAG = "push";
	private static boolean debug, stopped;
	private static String alias;
	private static Set<String> tags = Collections.emptySet();
	private static BasicPushNotificationBuilder builder;

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void init(Context context) {
		log("init " + context.getPackageName());
	}

	/** A null alias or null tags leave that part unchanged; empty tag names are dropped. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			Set<String> s = new LinkedHashSet<String>(tags);
			s.remove("");
			s.remove(null);
			JPushInterface.tags = Collections.unmodifiableSet(s);
		}
		log("alias " + JPushInterface.alias + ", tags " + JPushInterface.tags);
		// Calls back at once with code 0, whereas the SDK answers later once its server replies,
		// with a nonzero code on failure.
		if (callback != null) {
			callback.gotResult(0, JPushInterface.alias, JPushInterface.tags);
		}
	}

	public static void stopPush(Context context) {
		stopped = true;
		log("stopped");
	}

	public static void resumePush(Context context) {
		stopped = false;
		log("resumed");
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder b) {
		builder = b;
	}

	public static BasicPushNotificationBuilder getDefaultPushNotificationBuilder() {
		return builder;
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return tags;
	}

	public static void onResume(Context context) {
		log("resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		log("pause " + context.getClass().getName());
	}

	private static void log(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}
