/*
 * Groups FavPic entries under one date string; favPics starts null.
 */
package com.elnotia.huaban.parent.bean;

import java.util.List;

public class UserFavPic {
public String date;
public List<FavPic> favPics;
}
