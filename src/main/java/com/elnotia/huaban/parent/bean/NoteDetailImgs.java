/*
 * Holds one picture entry as public Strings, including NP_url and NP_url_small.
 */
package com.elnotia.huaban.parent.bean;

public class NoteDetailImgs {
	
	public String NP_id ;
	public String NP_N_id ;
	public String NP_url ;
	public String NP_url_small ;
	public String created_at ;
	public String updated_at ;
}
