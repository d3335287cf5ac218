/*
 * Shows the teachers and classmates of the current student's class in two grids, headed by a count
 * summary. onCreate titles the screen with the class name, wires pull-to-refresh and both
 * adapters, then calls updateData; a pull-down calls it again. updateData replaces both adapters'
 * contents from one server response. Tapping a face opens ActClasssImg with the tapped person and
 * a type flag, "0" for a teacher and "1" for a classmate.
 */
package com.elnotia.huaban.parent;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnotia.huaban.parent.bean.Classmate;
import com.elnotia.huaban.parent.bean.ResponseTS;
import com.elnotia.huaban.parent.bean.Student;
import com.elnotia.huaban.parent.bean.Teacher;
import com.elnotia.huaban.parent.bean.ValueFixer;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.widget.BigGridView;
import com.dm.utils.DataValidation;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class ActClasss extends BaseActivity{

	@InjectView(id = R.id.t_grid, itemClick = "tItemClick")
	BigGridView t_grid;
	
	@InjectView(id = R.id.s_grid, itemClick = "sItemClick")
	BigGridView s_grid;
	

	@InjectView(id=R.id.title)
	TextView title;
	/** 下拉刷新组件*/
	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout mPtrFrame;
	
	/**
	 * Teacher and classmate adapters share the same item layout and differ only in which fields
	 * they bind.
	 */
	BeanAdapter<Teacher> beanAdapterT = null;
	BeanAdapter<Classmate> beanAdapterS = null;
	
	Student student;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_classs);
		mTitleHeaderBar.setTitle(MainContext.getCurrentStudent().cls);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateData();
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		beanAdapterT = new BeanAdapter<Teacher>(getContext(), R.layout.item_pic50) {
			@Override
			public void bindView(View itemV, int position, Teacher jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				// Without a photo, a placeholder chosen from the first argument and the sex is
				// shown; otherwise the photo URL is loaded, both in the "round" style.
				if(DataValidation.isEmpty(jo.E_photo) ){
					ViewUtil.bindView(holder.getView(R.id.img), ValueFixer.getManOrWomenImg(1, jo.E_sex), "round");
				}else{				
					ViewUtil.bindView(holder.getView(R.id.img), jo.E_photo, "round");
				}
					ViewUtil.bindView(holder.getView(R.id.txt), jo.E_name);
				Resources res = mContext.getResources();
				// Sex icon is drawn to the right of the name text.
				Drawable dw = res.getDrawable(MainContext.getManOrWomenIcon(jo.E_sex));
				TextView txt=holder.getView(R.id.txt);
				txt.setCompoundDrawablesWithIntrinsicBounds(null, null, dw, null);
			}
		};
		// Same binding as the teacher grid, using the student fields and 0 as the placeholder's
		// first argument.
		beanAdapterS= new BeanAdapter<Classmate>(getContext(), R.layout.item_pic50) {
			@Override
			public void bindView(View itemV, int position, Classmate jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				if(DataValidation.isEmpty(jo.S_photo)){
					ViewUtil.bindView(holder.getView(R.id.img), ValueFixer.getManOrWomenImg(0, jo.S_sex), "round");
				}else{					
					ViewUtil.bindView(holder.getView(R.id.img), jo.S_photo, "round");
				}
					ViewUtil.bindView(holder.getView(R.id.txt), jo.S_name);
				Resources res = mContext.getResources();
				Drawable dw = res.getDrawable(MainContext.getManOrWomenIcon(jo.S_sex));
				TextView txt=holder.getView(R.id.txt);
				txt.setCompoundDrawablesWithIntrinsicBounds(null, null, dw, null);
			}
		};
		t_grid.setAdapter(beanAdapterT);
		s_grid.setAdapter(beanAdapterS);
		
		updateData();
	}
	/**
	 *	更新界面数据
	 */
	private void updateData() {
		// Kept in a field so the response callback builds the summary from the same student the
		// request was made for; with no student, no request is made.
		student = MainContext.getCurrentStudent();
		if (student != null) {
			DhNet net = new DhNet();
			net.setUrl(Config.act_class_show);
			net.addParam("sid", student.S_id);
			net.addParam("access_token", MainContext.getAccessToken());
			net.doGet(new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					if ("success".equalsIgnoreCase(response.status)) {
						ResponseTS res = response.modelFromData(ResponseTS.class);
						
						// Each adapter is cleared before refilling, so a refresh replaces rather
						// than appends, and is set on its grid again.
						beanAdapterT.clear();
						beanAdapterT.addAll(res.teacher);
						t_grid.setAdapter(beanAdapterT);
						
						beanAdapterS.clear();
						beanAdapterS.addAll(res.classmate);
						s_grid.setAdapter(beanAdapterS);
						// For example 2 teachers and 25 classmates put 2 and 25 into the summary
						// after the student's name.
						title.setText(student.S_name+"的班级共有"+res.teacher.size()+"名老师和"+res.classmate.size()+"个小朋友");
					}
					// Called for success and failure alike, so the pull-down indicator always
					// stops once a request was sent.
					mPtrFrame.refreshComplete();
				}
			});
		}
	}
	
	/**
	 * 老师头像点击事件
	 */
	public void tItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes the teacher adapter directly; type "0" tells the next screen the item
		// is a Teacher.
		Teacher t = beanAdapterT.getTItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", t);
		bundle.putString("type", "0");
		gotoActivity(ActClasssImg.class, bundle, R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	/**
	 * 同学头像点击事件
	 */
	public void sItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Type "1" tells ActClasssImg the serialized item is a Classmate.
		Classmate cm = beanAdapterS.getTItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", cm);
		bundle.putString("type", "1");
		gotoActivity(ActClasssImg.class, bundle, R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
