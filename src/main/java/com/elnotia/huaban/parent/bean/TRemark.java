/*
 * Serializable holder for one remark whose scalar fields are all Strings, with TRemarkComment
 * entries in comment.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;
import java.util.List;

public class TRemark implements Serializable{
	private static final long serialVersionUID = 1L;

	public String R_id;
	public String R_K_id;
	public String R_C_id;
	public String R_operator_id;
	public String R_S_id;
	public String R_content;
	public String created_at ;
	public String updated_at ;
	public String remark_time ;
	public String R_C_name ;
	public String teacher;
	/**
	 * Starts null rather than empty, so check before iterating.
	 */
	public List<TRemarkComment> comment;
	
}
