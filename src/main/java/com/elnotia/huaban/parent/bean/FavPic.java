/*
 * Non-Serializable holder of a UserFavPicTime with title and photo strings.
 */
package com.elnotia.huaban.parent.bean;

public class FavPic {
	public UserFavPicTime time;
	
	public String title;
	public String photo;
}
