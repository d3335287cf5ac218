/*
 * Inflates a bottom options popup whose single wheel is filled by setPicker; its submit and cancel
 * views share one click handler.
 */
package com.elnotia.huaban.parent;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dm.ui.widget.pickerview.WheelAdapter;
import com.dm.ui.widget.pickerview.WheelView;

import java.util.ArrayList;

/**
 * Bottom popup with one wheel over the list given to setPicker; confirm reports the chosen index
 * as options1 (the other two are always 0) and closes, cancel only closes.
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {

	private WheelView wheel;
	private View submit;
	private OnOptionsSelectListener listener;

	public OptionsPopupWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.pop_options, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Together with focusable and outside-touchable, the empty background lets a touch outside
		// the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.popupAnimation_push_bottom);
		wheel = (WheelView) view.findViewById(R.id.options_wheel);
		submit = view.findViewById(R.id.options_submit);
		submit.setOnClickListener(this);
		view.findViewById(R.id.options_cancel).setOnClickListener(this);
	}

	public void setPicker(final ArrayList<String> items) {
		// The adapter reads items on each call and does not copy the list.
		wheel.setAdapter(new WheelAdapter() {
			@Override
			public int getItemsCount() {
				return items.size();
			}

			@Override
			public String getItem(int index) {
				return items.get(index);
			}

			@Override
			public int getMaximumLength() {
				// Longest item length, 0 for an empty list; ["A", "Bcd"] gives 3.
				int max = 0;
				for (String s : items) {
					max = Math.max(max, s.length());
				}
				return max;
			}
		});
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, submit only closes the popup, as cancel does.
		if (v == submit && listener != null) {
			// The wheel's current index is sent as options1; for ["a", "b", "c"] with "b" selected
			// the call is (1, 0, 0).
			listener.onOptionsSelect(wheel.getCurrentItem(), 0, 0);
		}
		dismiss();
	}

	/**
	 * Only options1 carries a value from this popup.
	 */
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}
}
