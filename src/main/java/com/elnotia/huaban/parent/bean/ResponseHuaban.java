/*
 * Holds a Student list, one Student, and Note, Attendance and Acti lists, all null until set.
 */
package com.elnotia.huaban.parent.bean;

import java.util.List;

public class ResponseHuaban {
	public List<Student> children;
	public Student student;
	public List<Note> notice;
	public List<Attendance> attendance;
	public List<Acti> activity;
}
