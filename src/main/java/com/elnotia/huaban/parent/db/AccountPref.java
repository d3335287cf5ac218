package com.elnotia.huaban.parent.db;

import com.dm.utils.Perference;

public class AccountPref extends Perference
{
	/**
	 * Index of the selected student, starting at 0.
	 */
	public Integer currStudentIndex = 0;
	public String mobile;
	/**
	 * Lowercase hex MD5 of the password, as the login sends it; the plain text is not kept.
	 */
	public String pwd;
	public String access_token;
	public String PI_P_name;
	public String PI_P_pwd;
	
	public Boolean sound;//提示音
	public Boolean vibrator;//震动效果
	
	/**
	 * Compared on update to decide whether the user must log in again.
	 */
	public String version;//记录版本更新时是否需要重新登录
	
	
}
