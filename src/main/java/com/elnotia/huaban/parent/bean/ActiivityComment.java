/*
 * Holds a comment list and a single like string; ActiAdapter treats null and "" alike as no likes,
 * and matches users by substring in like_list.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;
import java.util.List;

public class ActiivityComment implements Serializable {

	public List<ActiComment> comment_list;
	public String like_list;
	public String getLike_list() {
		return like_list;
	}

	public void setLike_list(String like_list) {
		this.like_list = like_list;
	}

	public List<ActiComment> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<ActiComment> comment_list) {
		this.comment_list = comment_list;
	}


}
