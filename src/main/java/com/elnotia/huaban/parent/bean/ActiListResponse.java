package com.elnotia.huaban.parent.bean;

import java.util.List;

/**
 * One page of the activity list: last_page is the page count and data holds the page's activities.
 */
public class ActiListResponse {
	/**
	 * A string; parse it before comparing with page numbers.
	 */
	public String last_page;
	public List<Acti> data;

	/**
	 * The list itself, null when the response had no data.
	 */
	public List<Acti> listActis() {
		return data;
	}
}
