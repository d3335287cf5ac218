/*
 * Serializable holder of seven public string fields with no declared serialVersionUID.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class Favorite implements Serializable{
	public String F_id;
	public String F_P_id;
	public String F_S_id;
	public String F_photo_url;
	public String F_title;
	public String created_at;
	public String updated_at;
}
