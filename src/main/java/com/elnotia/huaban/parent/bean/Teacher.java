/*
 * Serializable holder of String fields for a teacher, including E_photo and E_photo_big.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class Teacher implements Serializable{
	private static final long serialVersionUID = 1L;
	public String E_id;
	public String E_name;
	public String E_sex;
	public String E_mobile;
	public String E_photo;
	public String E_photo_big;
}
