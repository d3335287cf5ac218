/*
 * Every field, including V_code and V_Forcedupdate, is a String, so any version comparison or flag
 * check needs parsing by the caller.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

/**
 * 最新版本号实体类
 */

public class Version implements Serializable{
	public String V_id;
	public String V_type;
	public String V_code;
	public String V_name;
	public String V_downloadUrl;
	public String V_Updatememo;
	public String V_Forcedupdate;
	public String V_operator_id;
	public String created_at;
	public String updated_at;
	private static final long serialVersionUID = 1L;
	
}
