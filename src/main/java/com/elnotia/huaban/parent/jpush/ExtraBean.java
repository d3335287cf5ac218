/*
 * Serializable holder for the module, id and sids read from a push's extra JSON.
 */
package com.elnotia.huaban.parent.jpush;

import java.io.Serializable;

public class ExtraBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String module;
	public String id;
	public String[] sids;

}
