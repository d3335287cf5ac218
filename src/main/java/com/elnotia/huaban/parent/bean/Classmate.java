/*
 * Serializable holder of five string fields, all public and unchecked.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class Classmate implements Serializable{
	public String S_name;
	public String S_sex;
	public String S_id;
	public String S_photo;
	public String S_photo_big;
}
