/*
 * Serializable holder of one picture record, with a getter and setter per string field; Acti keeps
 * a list of these, and ActiAdapter chooses the grid column count from that list's size.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class ActiImg implements Serializable {
	/**
	 * Fixed, so the serialized form keeps its id when fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;
	public String AP_id;
	public String AP_A_id;
	public String AP_url;
	public String AP_url_small;
	public String created_at;
	public String updated_at;
	
	public String getAP_url_small() {
		return AP_url_small;
	}

	public void setAP_url_small(String aP_url_small) {
		AP_url_small = aP_url_small;
	}

	public String getAP_id() {
		return AP_id;
	}

	public void setAP_id(String aP_id) {
		AP_id = aP_id;
	}

	public String getAP_A_id() {
		return AP_A_id;
	}

	public void setAP_A_id(String aP_A_id) {
		AP_A_id = aP_A_id;
	}

	public String getAP_url() {
		return AP_url;
	}

	public void setAP_url(String aP_url) {
		AP_url = aP_url;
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
