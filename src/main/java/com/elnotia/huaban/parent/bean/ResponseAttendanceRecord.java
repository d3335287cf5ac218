/*
 * Serializable holder for a notice, a date, previous/next strings and an AttendanceRecord list.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;
import java.util.List;

public class ResponseAttendanceRecord implements Serializable{
	private static final long serialVersionUID = 1L;
	public String attend_notice;
	public String date;
	public String previous;
	public String next;
	public List<AttendanceRecord> attendance;
}
