package com.elnotia.huaban.parent.bean;

import java.util.List;

/**
 * One page of the notice list: last_page is the page count and data holds the page's notices.
 */
public class NoteResponse {
	/**
	 * A string; parse it before comparing with page numbers.
	 */
	public String last_page;
	public List<Note> data;

	/**
	 * The list itself, null when the response had no data.
	 */
	public List<Note> listNote() {
		return data;
	}
}
