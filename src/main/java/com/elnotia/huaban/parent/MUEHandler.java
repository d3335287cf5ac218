package com.elnotia.huaban.parent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.dm.utils.SystemUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Crash handler: writes each uncaught exception to a file in the error log folder on the sd card,
 * then restarts the app when Config.CRASH_TO_RESTART is set, else leaves the crash to the handler
 * that was installed before.
 */
public class MUEHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * One instance, so init can tell whether this handler is already installed.
	 */
	private static final MUEHandler INSTANCE = new MUEHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static MUEHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Kept for the restart intent and AlarmManager.
		this.context = context;
		// A second init must not make this handler its own fallback (each crash would loop).
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Date now = new Date();
		File dir = new File(SystemUtility.getSdcardPath() + File.separator + Config.PATH_ERROR_LOG);
		dir.mkdirs();
		try {
			// Milliseconds in the name keep two crashes in one second from sharing a file.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir,
					"crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(now) + ".log")));
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + " thread " + thread.getName());
			pw.println(Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Config.CRASH_TO_RESTART) {
			// The alarm outlives this process and starts AppStart 1 s after the kill below.
			Intent intent = new Intent(context, AppStart.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
					System.currentTimeMillis() + 1000,
					PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
			// On this path the earlier handler is never called.
			Process.killProcess(Process.myPid());
			System.exit(10);
		} else if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
