/*
 * Serializable holder of one record's string fields, each with a getter and setter. The fields are
 * public too, so callers may read or write them directly, bypassing the accessors. Setters store
 * any value, null included, with no checks or conversion. Ids, timestamps and counts are all kept
 * as text.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class Note implements Serializable{
	/**
	 * Fixed at 1L, so instances serialized before a field is added or removed still match this
	 * class on deserialization instead of failing on an id mismatch.
	 */
	private static final long serialVersionUID = 1L;
	public String N_id;
	public String N_from;
	public String N_K_id;
	public String N_to;
	public String N_C_id;
	public String N_title;
	public String N_content;
	public String N_inputer_id;
	public String N_post_minute;
	public String N_is_show;
	public String created_at;
	public String updated_at;
	/**
	 * Held as a String like the other fields, so any numeric use must parse it first, and a null
	 * or non-numeric value has to be handled there.
	 */
	public String comment_total;

	public String getN_id() {
		return N_id;
	}

	public void setN_id(String n_id) {
		N_id = n_id;
	}

	public String getN_from() {
		return N_from;
	}

	public void setN_from(String n_from) {
		N_from = n_from;
	}

	public String getN_K_id() {
		return N_K_id;
	}

	public void setN_K_id(String n_K_id) {
		N_K_id = n_K_id;
	}

	public String getN_to() {
		return N_to;
	}

	public void setN_to(String n_to) {
		N_to = n_to;
	}

	public String getN_C_id() {
		return N_C_id;
	}

	public void setN_C_id(String n_C_id) {
		N_C_id = n_C_id;
	}

	public String getN_title() {
		return N_title;
	}

	public void setN_title(String n_title) {
		N_title = n_title;
	}

	public String getN_content() {
		return N_content;
	}

	public void setN_content(String n_content) {
		N_content = n_content;
	}

	public String getN_inputer_id() {
		return N_inputer_id;
	}

	public void setN_inputer_id(String n_inputer_id) {
		N_inputer_id = n_inputer_id;
	}

	public String getN_post_minute() {
		return N_post_minute;
	}

	public void setN_post_minute(String n_post_minute) {
		N_post_minute = n_post_minute;
	}

	public String getN_is_show() {
		return N_is_show;
	}

	public void setN_is_show(String n_is_show) {
		N_is_show = n_is_show;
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

	public String getComment_total() {
		return comment_total;
	}

	public void setComment_total(String comment_total) {
		this.comment_total = comment_total;
	}

}
