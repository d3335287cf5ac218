/*
 * Explore menu screen where each tile's click attribute names one of the methods below. Most
 * methods open a feature screen, while the nearby and baijia tiles only show a toast that the
 * feature is not open yet. onCreate sets the title and hides the header's right view.
 */
package com.elnotia.huaban.parent;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dm.ioc.anno.InjectView;
import com.dm.ui.activity.BaseActivity;

/**
 * 发现
 */
public class ActExplore extends BaseActivity {
	
	@InjectView(click = "activity",id = R.id.activity)
	View activity;
	@InjectView(click = "actClasss", id = R.id.act_class)
	View classs;
	@InjectView(click = "food_menu", id = R.id.food_menu)
	View food_menu;
	@InjectView(click = "actNear", id = R.id.near)
	View near;
	@InjectView(click = "actBaijia", id = R.id.baijia)
	View baijia;
	@InjectView(click = "baby_ping",id = R.id.baby_ping)
	View baby_ping;
	@InjectView(click = "health",id = R.id.health)
	View health;
	@InjectView(click = "cam",id = R.id.cam)
	View cam;
	@InjectView(click = "attendance",id = R.id.attendance)
	View attendance;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_explore);
		hideLeft();
		setHeaderTitle("发现");
		mTitleHeaderBar.getRightViewContainer().setVisibility(View.GONE);
	}
	
	public void activity() {
		// Unlike the other entries, this one passes explicit slide-in and slide-out animations
		// instead of the default transition.
		gotoActivity(ActActivity.class, R.anim.slide_right_in, R.anim.slide_left_out);
	}

	public void health() {
		gotoActivityWithDefaultAnmi(ActHealth.class);
	}
	
	public void food_menu(){
		gotoActivityWithDefaultAnmi(ActFoodMenu.class);
	}
	
	public void baby_ping(){
		gotoActivityWithDefaultAnmi(ActTRemark.class);
	}
	
	public void attendance() {
		gotoActivityWithDefaultAnmi(ActAttendance.class);
	}
	
	public void actClasss(){
		gotoActivityWithDefaultAnmi(ActClasss.class);
	}
	
	public void actNear(){
		// No screen is opened; the toast says the feature is not available yet, and actBaijia does
		// the same.
		showToast("暂未开放");
	}
	
	public void actBaijia(){
		showToast("暂未开放");
	}
	
	public void cam(){
		gotoActivityWithDefaultAnmi(ActCameras.class);
	}
}
