/*
 * Plain non-Serializable holder of three string fields.
 */
package com.elnotia.huaban.parent.bean;

public class FoodMenu {
	public String meal_type;
	public String CB_meal_no;
	public String CB_name;
}
