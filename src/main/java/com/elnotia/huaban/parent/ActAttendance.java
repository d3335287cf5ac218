/*
 * Hosts the pick-up record calendar: it sets the title, registers itself for day taps and asks for
 * dots from Config.act_attendance; a tapped day starts ActAttendanceDate with that day's text.
 */
package com.elnotia.huaban.parent;

import android.os.Bundle;
import android.view.Window;

import com.elnotia.huaban.parent.calendar.CalendarView;
import com.elnotia.huaban.parent.calendar.CustomDate;
import com.dm.ioc.anno.InjectView;
import com.dm.ui.activity.BaseActivity;

/**
 * 接送记录月历: days with pick-up records are marked; a picked day opens that day's records.
 */
public class ActAttendance extends BaseActivity implements CalendarView.OnDateSelected {

	@InjectView(id = R.id.cal_view)
	CalendarView calendar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_attendance);
		setHeaderTitle("接送记录");
		calendar.setOnDateSelected(this);
		calendar.setIsDisplayDots(true, Config.act_attendance);
	}

	@Override
	public void dateSelected(CustomDate date) {
		Bundle bundle = new Bundle();
		// toString gives the yyyy-MM-dd form, so May 3, 2024 is passed as "2024-05-03".
		bundle.putString("date", date.toString());
		gotoActivityWithDefaultAnmi(ActAttendanceDate.class, bundle);
	}
}
