/*
 * Shows a month calendar by paging three reused cards in a ViewPager, starting at item 498. Each
 * page change, from a swipe or from the previous/next buttons, first works out the slide direction
 * against the last index and then calls the card at position % 3 to slide that way. Cards report
 * back through clickDate and changeDate, and changeDate sets the month label and dateStr. With
 * dots on, each page change requests the month's marked dates and gives them to the card at
 * mCurrentIndex. Clicks then reach OnDateSelected only for marked days or today.
 */
package com.elnotia.huaban.parent.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elnotia.huaban.parent.MainContext;
import com.elnotia.huaban.parent.R;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.UIHelper;

import java.util.List;

/**
 * 自定义控件 - 日历控件
 * 
 * 使用三个CalendarCard在ViewPager中循环展示, 翻页时根据滑动方向更新对应的CalendarCard
 */
public class CalendarView extends LinearLayout implements View.OnClickListener, CalendarCard.OnCellClickListener
{
	private static final String TAG = "CalendarView";
	private TextView monthText;		// 显示月份

	private ImageView preImgBtn, nextImgBtn;	// 上一月 下一月按钮


	private ViewPager mViewPager;	// 日历展示ViewPager


	/**
	 * Must equal the first pager item set in init. The first page change is compared against it,
	 * and mCurrentIndex % 3 picks the card that receives dots.
	 */
	private int mCurrentIndex = 498;	// 当前正在展示的日历页的index

	enum SildeDirection
	{
		RIGHT, LEFT, NO_SILDE
	}

	private SildeDirection mDirection = SildeDirection.NO_SILDE;	// 滑动的方向, 没有滑动的时候为NO_SILDE,  比index大为right, 反之为left

	private CalendarViewAdapter<CalendarCard> adapter;	// viewpager的适配器
	private CalendarCard[] mShowViews;	// 当前正在显示的日历, 当viewpager翻页的时候, 会更新日历
	private Context context;
	
	private OnDateSelected onDateSelected;


	/**
	 * When null or empty, updateData uses the default month URL from Config.
	 */
	private String monthurl = "";
	private String dateStr = "";
	/**
	 * Controls both the dot request on each page change and the click filtering in clickDate.
	 */
	private boolean isDisplayDots = false;
	
	/**
	 * 是否显示日历上的点，月份更换时数据也会相应变化
	 * 
	 * @param isDisplayDots:是否显示点信息
	 */
	public void setIsDisplayDots(boolean isDisplayDots)
	{
		this.isDisplayDots = isDisplayDots;
		if (isDisplayDots) {
			updateData();
		}
	}
	
	/**
	 * 是否显示日历上的点，月份更换时数据也会相应变化
	 * 
	 * @param isDisplayDots:是否显示点信息
	 * @param monthurl：接口网址
	 */
	public void setIsDisplayDots(boolean isDisplayDots, String monthurl)
	{
		this.isDisplayDots = isDisplayDots;
		this.monthurl = monthurl;
		if (isDisplayDots) {
			updateData();
		}
	}

	
	public void setOnDateSelected(OnDateSelected onDateSelected)
	{
		this.onDateSelected = onDateSelected;
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public CalendarView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CalendarView(Context context)
	{
		this(context, null);
	}

	private void init()
	{

		inflate(context, R.layout.common_date_picker, this);
		// 初始化自定义日历的viewpager
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// 上月btn
		preImgBtn = (ImageView) findViewById(R.id.pre);
		// 下月btn
		nextImgBtn = (ImageView) findViewById(R.id.next);
		// 显示月份
		monthText = (TextView) findViewById(R.id.txt);

		// 设置监听
		preImgBtn.setOnClickListener(this);
		nextImgBtn.setOnClickListener(this);
		// 初始化日历 3个日历
		CalendarCard[] views = new CalendarCard[3];
		for (int i = 0; i < 3; i++)
		{
			views[i] = new CalendarCard(context, this);
		}
		adapter = new CalendarViewAdapter<CalendarCard>(views);
		mViewPager.setAdapter(adapter);
		// This is set before the listener is attached, so this jump fires no onPageSelected. 498 %
		// 3 = 0 puts card 0 on screen first.
		mViewPager.setCurrentItem(498);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// 这里measureDirection一定要在更新日历数据之前
				measureDirection(position);
				updateCalendarView(position);

			}
		});
		// 获取当前的年月
		if (DataValidation.isEmpty(dateStr)) {
			dateStr = DateUtils.getNowMonth();
		}
		
	}

	/**
	 * 计算方向
	 * 
	 * @param caculatePosition
	 */
	private void measureDirection(int caculatePosition)
	{

		if (caculatePosition > mCurrentIndex)
		{
			mDirection = SildeDirection.RIGHT;

		}
		else if (caculatePosition < mCurrentIndex)
		{
			mDirection = SildeDirection.LEFT;
		}

		// When the position is unchanged the direction stays as it was. That is NO_SILDE, because
		// updateCalendarView resets it after each use.
		mCurrentIndex = caculatePosition;
	}

	/**
	 * 更新日历视图
	 * 
	 * @param position
	 */
	private void updateCalendarView(int position)
	{
		mShowViews = adapter.getAllItems();
		if (mDirection == SildeDirection.RIGHT)
		{
			// Example: paging from 498 to 499 gives RIGHT and calls rightSlide on card 499 % 3 =
			// 1. Paging back to 498 gives LEFT on card 0.
			mShowViews[position % mShowViews.length].rightSlide();
		}
		else if (mDirection == SildeDirection.LEFT)
		{
			mShowViews[position % mShowViews.length].leftSlide();
		}
		// Reset so that a later call with no index change does not repeat the last slide.
		mDirection = SildeDirection.NO_SILDE;
		if (isDisplayDots) {
			updateData();
		}
	}




	/**
	 * 点击每一个日期的监听事件
	 * 
	 * @param date
	 *
	 */
	@Override
	public void clickDate(CustomDate date)
	{
	
		// 显示点信息时, 没有记录的日期(当天除外)只提示, 不回调
		if ((dates == null || !dates.contains(date.toStandardString())) && isDisplayDots) {
			String dateString = DateUtils.getNowDate();
			if (!dateString.equalsIgnoreCase(date.toStandardString())) {
				UIHelper.makeToast(context, date.month + "月" + date.day + "日"+"没有记录");
				return;
			}
		}
		
		
		// With dots off every click reaches here. With dots on only marked days or today do.
		// Without a listener the click is dropped.
		if (onDateSelected != null) {
			onDateSelected.dateSelected(date);
		}
	}

	/**
	 * 改变日期
	 * 
	 * @param date
	 */
	@Override
	public void changeDate(CustomDate date)
	{
		monthText.setText(date.year + "年" + date.month + "月");
	
		// Becomes the m parameter of the next dot request.
		dateStr = date.year + "-" + date.month;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.pre:
			// setCurrentItem fires onPageSelected, so button paging takes the same direction and
			// card update path as a swipe.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			break;
		case R.id.next:
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			break;
		default:
			break;
		}
	}
	
	private void updateData()
	{
		// Without a current student no request is sent, and the dots stay as they were.
		if (MainContext.getCurrentStudent() != null) {
			DhNet net = new DhNet();
			if (monthurl == null || monthurl.equals("")) {
				net.setUrl(com.elnotia.huaban.parent.Config.act_month);
			} else {
				net.setUrl(monthurl);
			}
			final String m = dateStr;
			net.addParam("m", m);
			net.addParam("sid", MainContext.getCurrentStudent().S_id);
			net.addParam("access_token", MainContext.getAccessToken());
			net.doGet(new NetTask(context) {
				
				@Override
				public void doInUI(Response response, Integer transfer) {
					// A reply for a month paged away from is dropped.
					if ("success".equalsIgnoreCase(response.status) && m.equals(dateStr)) {
						// A successful reply is parsed as a JSON array of strings and kept in
						// dates. clickDate matches each date's standard string against it.
						dates = JSONArray.parseArray(response.data, String.class);
						if (dates != null) {
							updateDots(dates);
						}
					}
				}
			});
		}
	}
	
	public void updateDots(List<String> dates) {
		// A null or empty list leaves the card's current dots untouched.
		if (dates != null && dates.size() > 0) {
			mShowViews = adapter.getAllItems();
			// Uses mCurrentIndex: the card showing when the reply for its month arrives.
			CalendarCard mShowView = mShowViews[mCurrentIndex
					% mShowViews.length];
			mShowView.setData(dates);
		}
	}
	
	public String getMonthurl() {
		return monthurl;
	}

	public void setMonthurl(String monthurl) {
		this.monthurl = monthurl;
	}
	
	/**
	 * Marked days from the last accepted reply. While it is null and dots are on, clickDate lets
	 * only today through.
	 */
	List<String> dates = null;
	
	/**
	 * Receives the dates that pass clickDate's filtering.
	 */
	public interface OnDateSelected
	{
		public void dateSelected(CustomDate date);
	}
}
