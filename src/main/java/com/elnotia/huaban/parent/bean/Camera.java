/*
 * Serializable holder of string fields only, with no declared serialVersionUID; CameraShow wraps
 * one of these.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class Camera implements Serializable{
	public String CM_id;
	public String CM_name;
	public String CM_order;
	public String CM_is_show;
	public String CM_url2;
	public String CM_url1;
	public String CM_K_id;
	public String CM_serial_no;
	public String CM_watch_time;
	public String CM_key;
	public String CM_type;
	public String created_at;
	public String updated_at;
}
