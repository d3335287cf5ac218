/*
 * Pages through groups of Attendance, making one FrgHuabanJiesong per inner list and passing
 * attendancePermision to each page unchanged. A null or empty outer list still yields one page,
 * built with null attendances. Item clicks inside each page are forwarded to mOnItemClicked, which
 * is read at click time, so the listener may be set after pages already exist.
 */
package com.elnotia.huaban.parent.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elnotia.huaban.parent.FrgHuabanJiesong;
import com.elnotia.huaban.parent.bean.Attendance;

import java.util.ArrayList;

public class ActHuabanVpAdapter extends FragmentStatePagerAdapter {
	private ArrayList<ArrayList<Attendance>> al;
	private  int attendancePermision = -1;
	public interface OnItemClicked {
		void onItemClicked(int pager, int item);
	}

	private OnItemClicked mOnItemClicked;

	public ActHuabanVpAdapter(FragmentManager fm,
			ArrayList<ArrayList<Attendance>> al,int attendancePermision) {
		super(fm);
		this.al = al;
		this.attendancePermision = attendancePermision;
	}

	@SuppressWarnings("static-access")
	@Override
	public Fragment getItem(int position) {
		ArrayList<Attendance> attendances = null;
		// Only indexes the outer list when it has groups; getCount keeps position below its size.
		if(al != null && al.size() > 0){
			attendances = al.get(position);
		}
		FrgHuabanJiesong frgJiesong = FrgHuabanJiesong.newInstance(
				attendances, position,attendancePermision);
		frgJiesong.setmOnAttendanceItemClicked(new FrgHuabanJiesong.OnAttendanceItemClicked() {
			
			@Override
			public void onItemClicked(int pagerPosition, int itemPosition) {
				if (mOnItemClicked != null) {
					mOnItemClicked.onItemClicked(pagerPosition, itemPosition);
				}
			}
		});
		return frgJiesong;
	}

	@Override
	public int getCount() {
		// Three groups give three pages; null or empty gives one, so the pager is never left
		// without a page.
		return al == null || al.size() == 0 ? 1 : al.size();
	}

	public void setmOnItemClicked(OnItemClicked mOnItemClicked) {
		this.mOnItemClicked = mOnItemClicked;
	}
}
