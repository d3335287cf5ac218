/*
 * Serializable holder of one comment, with a getter and setter for each of its string fields. The
 * fields are also public, so direct access and the accessors reach the same value, and setters
 * store any value, null included, without checks. ActiAdapter keeps these in
 * ActiivityComment.comment_list, where updateView removes one or replaces the whole list. No
 * serialVersionUID is declared, so Java derives one from the class shape, and changing the fields
 * changes it.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class ActiComment implements Serializable {

	public String AC_id;
	public String AC_A_id;
	public String AC_S_id;
	public String AC_P_id;
	public String AC_like;
	public String AC_content;
	public String AC_ip;
	public String AC_P_name;
	public String AC_pub_time;
	public String created_at;
	public String updated_at;

	public String getAC_id() {
		return AC_id;
	}

	public void setAC_id(String aC_id) {
		AC_id = aC_id;
	}

	public String getAC_A_id() {
		return AC_A_id;
	}

	public void setAC_A_id(String aC_A_id) {
		AC_A_id = aC_A_id;
	}

	public String getAC_S_id() {
		return AC_S_id;
	}

	public void setAC_S_id(String aC_S_id) {
		AC_S_id = aC_S_id;
	}

	public String getAC_P_id() {
		return AC_P_id;
	}

	public void setAC_P_id(String aC_P_id) {
		AC_P_id = aC_P_id;
	}

	public String getAC_like() {
		return AC_like;
	}

	public void setAC_like(String aC_like) {
		AC_like = aC_like;
	}

	public String getAC_content() {
		return AC_content;
	}

	public void setAC_content(String aC_content) {
		AC_content = aC_content;
	}

	public String getAC_ip() {
		return AC_ip;
	}

	public void setAC_ip(String aC_ip) {
		AC_ip = aC_ip;
	}

	public String getAC_P_name() {
		return AC_P_name;
	}

	public void setAC_P_name(String aC_P_name) {
		AC_P_name = aC_P_name;
	}

	public String getAC_pub_time() {
		return AC_pub_time;
	}

	public void setAC_pub_time(String aC_pub_time) {
		AC_pub_time = aC_pub_time;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
}
