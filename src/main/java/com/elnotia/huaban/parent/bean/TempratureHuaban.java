/*
 * Serializable pair of degree and date strings; Student.temperature uses this type.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class TempratureHuaban implements Serializable{
	private static final long serialVersionUID = 1L;
	public String degree;
	public String date;
}
