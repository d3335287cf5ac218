/*
 * Data holder for one note together with its pictures and comments. Every scalar, including ids,
 * flags and timestamps, is kept as a String, so any parsing or formatting is left to the caller.
 * Fields are public and most also have getter/setter pairs that read and write the same field with
 * no checks, so both access paths always see the same value.
 */
package com.elnotia.huaban.parent.bean;

import java.util.List;

public class NoteDetail {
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
	/**
	 * The timestamps are stored as the raw strings given; nothing is parsed here, so a malformed
	 * value only shows up when a caller converts it.
	 */
	public String created_at;
	public String updated_at;
	public String N_pub_time;
	public String N_class;
	public String N_grade;
	/**
	 * Unlike the fields above, this one has no getter or setter and is reached only through the
	 * public field.
	 */
	public String N_kindergarten;
	
	/**
	 * Both lists default to null rather than empty, so callers must check for null before
	 * iterating.
	 */
	public List<NoteDetailImgs> N_pic;
	public List<NoteDetailCom> N_comment;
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
	public String getN_pub_time() {
		return N_pub_time;
	}
	public void setN_pub_time(String n_pub_time) {
		N_pub_time = n_pub_time;
	}
	public String getN_class() {
		return N_class;
	}
	public void setN_class(String n_class) {
		N_class = n_class;
	}
	public String getN_grade() {
		return N_grade;
	}
	public void setN_grade(String n_grade) {
		N_grade = n_grade;
	}
	public List<NoteDetailImgs> getN_pic() {
		return N_pic;
	}
	public void setN_pic(List<NoteDetailImgs> n_pic) {
		N_pic = n_pic;
	}
	public List<NoteDetailCom> getN_comment() {
		return N_comment;
	}
	public void setN_comment(List<NoteDetailCom> n_comment) {
		N_comment = n_comment;
	}
	
	
}
