/*
 * Plain non-Serializable holder of an int permit and a begin and end Date.
 */
package com.elnotia.huaban.parent.bean;

import java.util.Date;

public class AttendanceValidation {

	public int permit;
	public Date begin;
	public Date end;
}
