/*
 * Serializable holder with a fixed serialVersionUID; mostly string fields, plus an int permit that
 * defaults to 0 and a Date.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;
import java.util.Date;

public class Binding implements Serializable{
	private static final long serialVersionUID = 1L;
	public String BD_id;
	public String BD_P_id;
	public String BD_dcid;
	public String notice;
	public int permit;
	public String created_at;
	public String updated_at;
	public Date BD_login_start;//登录开始时间
}
