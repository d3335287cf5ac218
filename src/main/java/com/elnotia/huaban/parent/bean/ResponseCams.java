/*
 * Serializable holder for a notice string, a Camera list, a CameraInterface and a Binding.
 */
package com.elnotia.huaban.parent.bean;

import java.io.Serializable;
import java.util.List;

public class ResponseCams implements Serializable{
	private static final long serialVersionUID = 1L;
	public String pi_notice;
	public List<Camera> list;
	public CameraInterface kobe;
	public Binding binding;
}
