/*
 * Serializable wrapper of a Camera with a long lefttime and an int permit.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;

public class CameraShow implements Serializable{
	public Camera camera;
	public long lefttime;
	public int permit;
}
