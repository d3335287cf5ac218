package com.elnotia.huaban.parent;

import com.elnotia.huaban.parent.db.AccountPref;

import java.util.Calendar;

/**
 * Small helpers of the app: the camera watch-time check and forgetting a logged-out account.
 */
public class Utils {

	/**
	 * True when the time of day now falls inside one of the ranges of watchTime, such as
	 * "8:10-16:00" or "8:10-9:10&11:00-14:00" (ranges joined by "," or "&", both ends included);
	 * an empty watchTime sets no limit.
	 */
	public static boolean isInValidTime(String watchTime) {
		if (watchTime == null || watchTime.trim().length() == 0) {
			return true;
		}
		Calendar c = Calendar.getInstance();
		// Minutes since midnight: 14:05 gives 845.
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		for (String range : watchTime.split("[,&]")) {
			// A range without exactly one "-" is skipped. Ranges past midnight such as
			// "22:00-2:00" never match. A time with no ":" or a non-number throws.
			String[] ends = range.split("-");
			if (ends.length == 2 && minutes(ends[0]) <= now && now <= minutes(ends[1])) {
				return true;
			}
		}
		return false;
	}

	/** "8:10" gives 490. */
	private static int minutes(String hm) {
		String[] p = hm.trim().split(":");
		return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
	}

	/**
	 * Forgets the token, the password and the camera account, and the mobile too when
	 * clearMobile is true, then saves.
	 */
	public static void clearUserInfo(AccountPref pref, boolean clearMobile) {
		pref.access_token = null;
		pref.pwd = null;
		pref.PI_P_name = null;
		pref.PI_P_pwd = null;
		if (clearMobile) {
			pref.mobile = null;
		}
		// Null fields are removed from storage by commit.
		pref.commit();
	}
}
