/*
 * Same fields as Attendance except dateStr, plus a fixed serialVersionUID for stable
 * serialization.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class  AttendanceRecord implements Serializable{
	private static final long serialVersionUID = 1L;
	public String dateStr;
	public String url;
	public String url_small;
	public String tag;
	public String time;
	public String[] text;
}
