/*
 * Entry with a key and a name, ordered by Name when sorted.
 */
package com.renvivo.sdk;

public class RenvivoNode implements Comparable<Object> {
	public String Key;
	public String Name;
	@Override
	public int compareTo(Object rhs) {
		RenvivoNode another = (RenvivoNode)rhs;
		return Name.compareTo(another.Name);
	}
	
}
