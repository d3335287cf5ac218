/*
 * Serializable holder for one student's details as String fields, plus a TempratureHuaban value.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class Student implements Serializable{
	private static final long serialVersionUID = 1L;
	public String S_id;
	public String S_birthday;
	public String S_sex;
	public String S_K_id;
	public String S_G_id;
	public String S_C_id;
	public String S_name;
	public String S_photo;
	public String S_address;
	public String S_province;
	public String S_city;
	public String S_area;
	public String S_status;
	public String S_is_show;
	public String S_voice;
	public String created_at;
	public String updated_at;
	public String S_graduate_date;
	public String relation;
	public String age;
	public String is_birthday;
	/**
	 * These three start as empty strings, unlike every other field, which starts null; code
	 * reading them unchecked gets an empty string when they were never set.
	 */
	public String kindergarten="";
	public String grade="";
	public String cls="";
	public TempratureHuaban temperature;

}
