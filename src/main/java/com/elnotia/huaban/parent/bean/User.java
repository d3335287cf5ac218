/*
 * Serializable holder for one user's profile, with every value, including P_age and P_login_times,
 * kept as a String, so numeric use needs parsing by the caller. Fields are public and each has a
 * getter/setter pair that reads or writes it directly with no checks, so both access paths share
 * one value.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * changing members changes it, and serialized instances written before such a change can no longer
 * be read back.
 */
public class User implements Serializable{
	public String P_id;
	public String P_username;
	public String P_mobile;
	public String P_name;
	public String P_sex;
	public String P_age;
	public String P_photo;
	public String P_email;
	public String P_QQ;
	public String P_province;
	public String P_city;
	public String P_area;
	public String P_address;
	/**
	 * Kept as a String like the rest, so counting or comparing login times needs a parse first.
	 */
	public String P_login_times;
	public String P_is_show;
	/**
	 * The timestamps stay raw strings; no parsing or validation happens here.
	 */
	public String created_at;
	public String updated_at;
	/**
	 * Accessor order does not follow field order; each pair still maps to its own field only.
	 */
	public String getP_id() {
		return P_id;
	}
	public void setP_id(String p_id) {
		P_id = p_id;
	}
	public String getP_mobile() {
		return P_mobile;
	}
	public void setP_mobile(String p_mobile) {
		P_mobile = p_mobile;
	}
	public String getP_username() {
		return P_username;
	}
	public void setP_username(String p_username) {
		P_username = p_username;
	}
	public String getP_name() {
		return P_name;
	}
	public void setP_name(String p_name) {
		P_name = p_name;
	}
	public String getP_sex() {
		return P_sex;
	}
	public void setP_sex(String p_sex) {
		P_sex = p_sex;
	}
	public String getP_age() {
		return P_age;
	}
	public void setP_age(String p_age) {
		P_age = p_age;
	}
	public String getP_photo() {
		return P_photo;
	}
	public void setP_photo(String p_photo) {
		P_photo = p_photo;
	}
	public String getP_email() {
		return P_email;
	}
	public void setP_email(String p_email) {
		P_email = p_email;
	}
	public String getP_QQ() {
		return P_QQ;
	}
	public void setP_QQ(String p_QQ) {
		P_QQ = p_QQ;
	}
	public String getP_province() {
		return P_province;
	}
	public void setP_province(String p_province) {
		P_province = p_province;
	}
	public String getP_city() {
		return P_city;
	}
	public void setP_city(String p_city) {
		P_city = p_city;
	}
	public String getP_area() {
		return P_area;
	}
	public void setP_area(String p_area) {
		P_area = p_area;
	}
	public String getP_address() {
		return P_address;
	}
	public void setP_address(String p_address) {
		P_address = p_address;
	}
	public String getP_login_times() {
		return P_login_times;
	}
	public void setP_login_times(String p_login_times) {
		P_login_times = p_login_times;
	}
	public String getP_is_show() {
		return P_is_show;
	}
	public void setP_is_show(String p_is_show) {
		P_is_show = p_is_show;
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
