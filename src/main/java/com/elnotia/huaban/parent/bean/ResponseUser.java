/*
 * Holds an access token string, a Student list, a CameraInterface and a User.
 */
package com.elnotia.huaban.parent.bean;

import java.util.List;

public class ResponseUser {
	
	public String access_token;
	public List<Student> student;
	public CameraInterface kobe;
	public User user;
	
}
