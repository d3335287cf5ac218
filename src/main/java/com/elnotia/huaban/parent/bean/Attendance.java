/*
 * Serializable record; ActHuabanVpAdapter shows one list of these per page.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class Attendance implements Serializable{
	public String date;
	public String url;
	public String url_small;
	public String tag;
	public String time;
	public String[] text;
}
