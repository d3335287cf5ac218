/*
 * Holds a Teacher list and a Classmate list, both null until assigned.
 */
package com.elnotia.huaban.parent.bean;

import java.util.List;

public class ResponseTS {
	public List<Teacher> teacher;
	public List<Classmate> classmate;
}
