/*
 * Shows attendance photos for one day in a swipeable pager and moves to the previous or next day
 * when the user swipes past either end. ViewPager's private edge-glow objects are read by
 * reflection, and a glow that is still active when the scroll state changes marks an overscroll at
 * that end. updateData fetches the day's records and stores the server's previous and next dates.
 * It keeps only records with tag "1" and a usable URL in the shared result list, which both the
 * page adapter and the dot indicator read. It then installs a fresh adapter and picks the first or
 * last page from pagerPosition.
 */
package com.elnotia.huaban.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnotia.huaban.parent.bean.AttendanceRecord;
import com.elnotia.huaban.parent.bean.ResponseAttendanceRecord;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.widget.imgviewer.HackyViewPager;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.UIHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ActHuabanAttImg extends FragmentActivity {
	
	/**
	 * Set in onCreate; used for toasts and for creating dot views.
	 */
	Context context = null;
	
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    /**
     * Read into pagerPosition when the screen opens.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private static final String STATE_POSITION = "STATE_POSITION";
    private HackyViewPager mPager;
    /**
     * After a load, 0 opens the first image and 1 opens the last; any other value, such as an
     * intent index of 3, skips initDots.
     */
    private int pagerPosition;
    private ImageView[] dots;
	List<AttendanceRecord> list;
	ResponseAttendanceRecord resp;
	/**
	 * The adapter's count and pages and the dots array all depend on this one list.
	 */
	List<AttendanceRecord> result = new ArrayList<>();
	private String dateStr = "";
	/**
	 * A null value from the server means there is no earlier day, and updateData then only shows a
	 * toast.
	 */
	private String dateStrPre;//前一天日期
	private String dateStrNext;//后一天日期

	/**
	 * These are read by reflection; while one is still active, the user has pulled past that end
	 * of the pager.
	 */
	private EdgeEffectCompat leftEdge;
	private EdgeEffectCompat rightEdge;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.image_detail_pager);

		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		dateStr = getIntent().getStringExtra("dateStr");
		if (DataValidation.isEmpty(dateStr)) {
			dateStr = DateUtils.getNowDate();
		}

		mPager = (HackyViewPager) findViewById(R.id.viewpager);

		// If the fields cannot be read, both edges stay null and swiping past either end does
		// nothing.
		try {
			Field left = ViewPager.class.getDeclaredField("mLeftEdge");
			Field right = ViewPager.class.getDeclaredField("mRightEdge");
			if (left!=null&&right!=null) {
				left.setAccessible(true);
				right.setAccessible(true);
				leftEdge = (EdgeEffectCompat) left.get(mPager);
				rightEdge = (EdgeEffectCompat) right.get(mPager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setCurrentDot(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// For example, overscrolling past the last image loads the next day and opens its
				// first image.
				if (rightEdge != null && !rightEdge.isFinished()){
					rightEdge.finish();
					dateStr = dateStrNext;
					pagerPosition = 0;
					updateData();
				}
				if(leftEdge != null && !leftEdge.isFinished()){
					leftEdge.finish();
					dateStr = dateStrPre;
					// Going back a day opens that day's last image, so the backward swipe
					// continues naturally.
					pagerPosition = 1;
					updateData();
				}
			}
		});

		updateData();
	}

	private void updateData()
	{
		// The previous or next date from the last reply is null when the server has no further
		// day.
		if (dateStr == null) {
			UIHelper.makeToast(context,"没有更多数据了");
		} else {
			Log.e("ActHuabanAttImg","dateStr="+dateStr);

			String sid = MainContext.getCurrentStudent().S_id;
			DhNet dhNet = new DhNet();
			dhNet.setUrl(Config.act_attendance_date);
			dhNet.addParam("date", dateStr);
			dhNet.addParam("sid", sid);
			dhNet.addParam("slide", "1");
			dhNet.addParam("access_token", MainContext.getAccessToken());
			dhNet.doGet(true, new NetTask(ActHuabanAttImg.this) {
				@Override
				public void doInUI(Response response, Integer transfer) {

					if ("success".equalsIgnoreCase(response.status)) {
						resp = response.modelFromData(ResponseAttendanceRecord.class);
						dateStrPre = resp.previous;
						dateStrNext = resp.next;
						list = resp.attendance;
						// result is shared with the adapter, so it is rebuilt before a new adapter
						// is attached, also for a day without records.
						result.clear();
						if (list != null) {//只保存tag==1且有图片地址的记录
							for (int i = 0; i < list.size(); i++) {
								String tag = list.get(i).tag;
								String url = list.get(i).url;
								// The URL is also checked against the literal text "null", not
								// just against a null reference.
								if (tag.equals("1")&& url != null && !"null".equals(url)) {
									result.add(list.get(i));
								}
							}
							// A new adapter is attached only when the attendance list is non-null;
							// it makes the pager rebuild its pages from result.
							ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
							mPager.setAdapter(mAdapter);
							if (result.size() > 0) {
								if (pagerPosition == 0) {
									initDots(0);
								} else if (pagerPosition == 1) {
									// With four images this is index 3.
									int lastpostion = result.size() - 1;
									initDots(lastpostion);
								}
							}
						}
					}
				}
			});
		}
	}
	/**
	 * Creates one dot per kept record, all disabled, then moves the pager to picpostion and
	 * enables that dot.
	 */
	private void initDots(int picpostion) {

		LinearLayout ll = (LinearLayout) findViewById(R.id.indicator);

		ll.removeAllViews();
		dots = new ImageView[result.size()];

		for (int i = 0; i < result.size(); i++) {
			dots[i] = new ImageView(context);
			dots[i].setImageResource(R.drawable.selector_page_point);
			dots[i].setPadding(6, 3, 6, 3);
			ll.addView(dots[i], i);
			//设置初始状态
			dots[i].setEnabled(false);
		}
		// An out-of-range index leaves the pager on its default item with no dot enabled.
		if (picpostion >= 0 && picpostion < result.size()) {
			mPager.setCurrentItem(picpostion, true);
			setCurrentDot(picpostion);
		}
	}
	private void setCurrentDot(int position) {
		// Positions outside result are ignored.
		if (position < 0 || position > result.size() - 1) {
			return;
		}
		clearSelected();
		dots[position].setEnabled(true);
	}
	private void clearSelected() {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setEnabled(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return result.size();
		}

		@Override
		public Fragment getItem(int position) {
			// The reply's date is written into the record itself before the page fragment is
			// built.
			AttendanceRecord ar = result.get(position);
			ar.dateStr = resp.date;
			return FrgImageDetail.newInstance(ar, position);
		}

	}
}
