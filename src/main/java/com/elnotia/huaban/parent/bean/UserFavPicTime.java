/*
 * Holds date, timezone_type and timezone as three plain strings.
 */
package com.elnotia.huaban.parent.bean;

public class UserFavPicTime {
public String date;
public String timezone_type;
public String timezone;
}
