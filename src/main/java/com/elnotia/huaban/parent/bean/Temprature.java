/*
 * Pairs a date string with a MC_temperature string; nothing is parsed here.
 */
package com.elnotia.huaban.parent.bean;

public class Temprature {
	public String date;
	public String MC_temperature;
}
