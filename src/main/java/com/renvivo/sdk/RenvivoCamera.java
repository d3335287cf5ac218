/*
 * Camera entry from RenvivoSession.GetCamera; compareTo casts its argument and orders by Name.
 */
package com.renvivo.sdk;

public class RenvivoCamera implements Comparable<Object> {
	public String Key;
	public String Name;
	public String Parent;
	public boolean isOnline;
	public String x;
	public String y;
	@Override
	public int compareTo(Object rhs) {
		RenvivoCamera another = (RenvivoCamera)rhs;
		return Name.compareTo(another.Name);
	}
}
