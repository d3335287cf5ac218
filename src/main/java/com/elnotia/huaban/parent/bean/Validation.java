/*
 * Holds member, an int permit defaulting to 0, and nullable begin/end Dates.
 */
package com.elnotia.huaban.parent.bean;

import java.util.Date;

public class Validation {
	public String member;
	public int permit;
	public Date begin;
	public Date end;
}
