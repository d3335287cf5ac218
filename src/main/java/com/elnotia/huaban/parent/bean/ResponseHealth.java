/*
 * Groups one Student, Health and Check record, each a nested class of public String fields.
 */
package com.elnotia.huaban.parent.bean;

import java.util.Map;

public class ResponseHealth {

	public Student student;
	public Health health;
	public Check check;

	/**
	 * The nested classes are inner, not static, so creating one directly needs an enclosing
	 * ResponseHealth; weight_avg and height_avg start null.
	 */
	public class Health {

		public String H_id;
		public String H_S_id;
		public String H_height;
		public String H_weight;
		public String H_lefteye;
		public String H_righteye;
		public String H_date;
		public String H_inputer_id;
		public String created_at;
		public String updated_at;
		public String health_date;
		public Map<String, String> weight_avg;
		public Map<String, String> height_avg;
	}

	/**
	 * This nested Student is separate from the top-level Student bean in this package.
	 */
	public class Student {

		public String S_name;
		public String S_birthday;
		public String S_sex;
		public String age;
	}

	public class Check {

		public String MC_id;
		public String MC_S_id;
		public String MC_temperature;
		public String MC_body;
		public String MC_date;
		public String MC_inputer_id;
		public String date;
		public String created_at;
		public String updated_at;
	}
}
