package com.elnotia.huaban.parent.calendar;

import java.io.Serializable;

/**
 * A calendar day; month runs 1 to 12. Both string forms are yyyy-MM-dd, as DateUtils.getNowDate()
 * gives.
 */
public class CustomDate implements Serializable {
	private static final long serialVersionUID = 1L;
	public int year;
	public int month;
	public int day;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public String toStandardString() {
		// Zero-padded: year 12, month 3, day 5 gives "0012-03-05"; fields are not range-checked.
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	@Override
	public String toString() {
		// Same text as toStandardString, so a date can be passed around as a string.
		return toStandardString();
	}
}
