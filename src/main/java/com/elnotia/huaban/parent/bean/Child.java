/*
 * Serializable holder of five strings, so age and temprature are kept as text.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class Child implements Serializable{
	public String name;
	public String className;
	public String age;
	public String temprature;
	public String classId;
}
