/*
 * Serializable holder for one remark comment, with every field a String, including RC_role and
 * both timestamps.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class TRemarkComment implements Serializable{
	private static final long serialVersionUID = 1L;

	public String RC_id;
	public String RC_R_id;
	public String RC_S_id;
	public String RC_P_id;
	public String RC_role;
	public String RC_content;
	public String RC_ip;
	public String created_at ;
	public String updated_at ;
	public String RC_P_name ;
}
