/*
 * Dialog that wraps a CalendarView with a close button. Each constructor wires the date listener
 * and the dot setting, and onCreate sizes, centers and animates the window.
 */
package com.elnotia.huaban.parent.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnotia.huaban.parent.R;
import com.elnotia.huaban.parent.calendar.CalendarView;

public class CalendarPop extends Dialog implements View.OnClickListener {

	private Context context;
	private CalendarView cView;
	private View close;

	public CalendarPop(Context context, CalendarView.OnDateSelected onDateSelected, boolean isDisplayDots) {
		super(context, R.style.dialog);
		this.context = context;
		setContentView(R.layout.common_calendar_pop);
		cView = (CalendarView) this.findViewById(R.id.cal_view);
		cView.setOnDateSelected(onDateSelected);
		close = this.findViewById(R.id.close);
		close.setOnClickListener(this);
		// With dots on, this starts the month request right away, before the dialog is shown.
		cView.setIsDisplayDots(isDisplayDots);
	}
	
	public CalendarPop(Context context, CalendarView.OnDateSelected onDateSelected, boolean isDisplayDots, String monthurl) {
		super(context, R.style.dialog);
		this.context = context;
		setContentView(R.layout.common_calendar_pop);
		cView = (CalendarView) this.findViewById(R.id.cal_view);
		cView.setOnDateSelected(onDateSelected);
		close = this.findViewById(R.id.close);
		close.setOnClickListener(this);
		// The URL is stored before the request starts, so the first dot request already goes to
		// monthurl.
		cView.setIsDisplayDots(isDisplayDots, monthurl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A touch outside the window cancels the dialog, in addition to the close button.
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// Only the height is changed. The width keeps whatever the dialog style gives.
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.windowAnimations = R.style.popupAnimation;
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setAttributes(params);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			// Dismissing does not clear the CalendarView's listener or its dot data.
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
