/*
 * Shows and edits one child's profile, passed in as the "student" extra. onCreate binds the values
 * carried by the extra, then updateData and each pull-down fetch the child from the server, rebind
 * every field and hand the result, with the student MainContext holds for that id, to
 * BeanUtil.copyBean. The relation row offers a picker whose choice, or free text typed in
 * ActUserRelation, goes to updateRelationServer. The portrait row opens a camera/album popup;
 * CropHelper returns the cropped image through the CropHandler callbacks, uploadImg sends it, and
 * a finished upload runs updateData again.
 */
package com.elnotia.huaban.parent;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnotia.huaban.parent.bean.Student;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.photo.CropHandler;
import com.dm.ui.photo.CropHelper;
import com.dm.ui.photo.CropParams;
import com.dm.utils.BeanUtil;
import com.dm.utils.DataValidation;
import com.dm.utils.ViewUtil;
import com.meldeto.ActCommonSingleImg;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;

public class ActUserBaby extends BaseActivity implements CropHandler, View.OnClickListener {

	
	  /**
	   * Shared crop settings: onClick sets enable and compress before each pick, getCropParams
	   * hands this same object out, and onPhotoCropped reads compress back.
	   */
	  private CropParams mCropParams;
	  
	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout ptr;
	@InjectView(id = R.id.name)
	private TextView name;

	@InjectView(id = R.id.sex)
	private ImageView sex;

	@InjectView(click = "portraitClick", id = R.id.portrait)
	private ImageView portrait;

	@InjectView(id = R.id.birthday)
	private TextView birthday;

	@InjectView(click = "item_school", id = R.id.item_school)
	private View item_school;

	@InjectView(id = R.id.school)
	private TextView school;

	
	@InjectView(id = R.id.grade)
	private TextView grade;
	
	@InjectView(id = R.id.grade_desc)
	private TextView grade_desc;

	@InjectView(click = "item_relation", id = R.id.item_relation)
	private View item_relation;

	@InjectView(id = R.id.relation)
	private TextView relation;
	
	@InjectView(click = "item_potrait", id = R.id.item_potrait)
	private View item_potrait;

	private Student student = null;
	
	/**
	 * Photo URL from the last successful fetch; it stays empty until then, so portraitClick does
	 * nothing before the first response.
	 */
	private String portraitUrlReal="";
	/**
	 * Request code for ActUserRelation; onActivityResult matches on it to pick up the typed
	 * relation.
	 */
	public static int requestCodeRelation = 100;

	OptionsPopupWindow popRelation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires requestWindowFeature before setContentView, so these two calls can't be
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_user_baby);
		mCropParams = new CropParams(this);

		setHeaderTitle("我的宝宝");

		student = (Student) getIntent().getSerializableExtra("student");

		// Without a student extra nothing is bound, no pull handler is set and no fetch runs;
		// updateData and updateRelationServer both read student.S_id.
		if (student != null) {
			ViewUtil.bindView(name, student.S_name);
			ViewUtil.bindView(portrait, student.S_photo, "round");
			ViewUtil.bindView(birthday, student.S_birthday);
			// Only the exact string "男" selects the man icon; any other value, null included,
			// shows the women icon.
			ViewUtil.bindView(sex, "男".equals(student.S_sex) ? R.drawable.man : R.drawable.women);

			ptr.setLastUpdateTimeRelateObject(this);

			ptr.setPtrHandler(new PtrHandler() {

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {

					updateData();
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				}
			});

			updateData();

		}
	}

	private void updateData() {
		DhNet net = new DhNet();
		net.setUrl(Config.act_user_child);
		net.addParam("sid", student.S_id);
		net.addParam("access_token", MainContext.getAccessToken());

		net.doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {

				if ("success".equalsIgnoreCase(response.status)) {
					Student freshStudent = response.modelFromData(Student.class);

					ViewUtil.bindView(name, freshStudent.S_name);
					portraitUrlReal = freshStudent.S_photo;
					ViewUtil.bindView(portrait, portraitUrlReal, "round");
					ViewUtil.bindView(birthday, freshStudent.S_birthday);
					ViewUtil.bindView(school, freshStudent.kindergarten);
					// grade and cls are joined with no separator, so a grade of "Middle" and a cls
					// of "2" show as "Middle2".
					ViewUtil.bindView(grade, freshStudent.grade + freshStudent.cls);
					// grade_desc is set only when S_status is present; the status is parsed as an
					// integer, turned into text by MainContext.getGradeStr and appended to grade,
					// otherwise grade_desc keeps its earlier text.
					if(freshStudent.S_status!=null){
						String desc=MainContext.getGradeStr(Integer.valueOf(freshStudent.S_status));
						ViewUtil.bindView(grade_desc,freshStudent.grade+desc);
					}
					
					ViewUtil.bindView(relation, freshStudent.relation);

					Student ss = MainContext.getStudentById(student.S_id);

					BeanUtil.copyBean(freshStudent, ss);
				}

				// Called on any status so the pull header always closes; a failed fetch leaves the
				// earlier values bound.
				ptr.refreshComplete();
			}
		});
	}

	
	public void item_school() {

	}

	public void item_relation() {

		// The picker's options1 index maps back into rs, so the list given to setPicker must keep
		// the array's order.
		final String[] rs = getResources().getStringArray(R.array.array_relations);
		ArrayList<String> relations = new ArrayList<String>();
		for (int i = 0; i < rs.length; i++) {
			relations.add(rs[i]);
		}

		popRelation = new OptionsPopupWindow(this);

		popRelation.setPicker(relations);
		popRelation.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {

				String tx = rs[options1];

				// "其他" opens ActUserRelation prefilled with the relation now shown, and its answer
				// returns through onActivityResult; any other entry is sent straight to the
				// server.
				if ("其他".equals(tx)) {
					Intent intent = new Intent();
					intent.putExtra("relation", relation.getText().toString());
					intent.setClass(mContext, ActUserRelation.class);
					startActivityForResult(intent, requestCodeRelation);
				} else {
					updateRelationServer(tx);
				}
			}
		});

		popRelation.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
	}

	
	/*上传头像*/
	public void item_potrait() {
		
		pop=new Pop();
		pop.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
	}

	Pop pop=null;
	class Pop extends PopupWindow {
		public Pop() {
			super();
			// A background drawable is set so that setOutsideTouchable lets a tap outside close
			// the popup on older Android versions.
			setBackgroundDrawable(new ColorDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setAnimationStyle(R.style.popupAnimation_push_bottom);
			// The activity window is dimmed to 0.3 as soon as the popup is constructed, before it
			// is shown; dismiss below restores alpha 1.
			backgroundAlpha(0.3f);

			popView = LayoutInflater.from(mContext).inflate(R.layout.pop_choose_img, null);

			setContentView(popView);
			camView = popView.findViewById(R.id.cam);
			albumView = popView.findViewById(R.id.album);
			cancelView = popView.findViewById(R.id.cancel);

			camView.setOnClickListener(ActUserBaby.this);
			albumView.setOnClickListener(ActUserBaby.this);
			cancelView.setOnClickListener(ActUserBaby.this);
		}
		@Override
		public void dismiss() {
			super.dismiss();
			backgroundAlpha(1f);
		}
		
		public void backgroundAlpha(float bgAlpha) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = bgAlpha;
			getWindow().setAttributes(lp);
		}
		
	}
	View popView = null;
	View camView=null,albumView=null,cancelView=null;
	
	
	@Override
	  public void onClick(View v) {
		
		mCropParams.refreshUri();
		
		// The popup closes for every button, not only cancel.
		if (pop!=null) {
			pop.dismiss();
		}
		
	    switch(v.getId()){
	    case R.id.cancel:
	    	if (pop!=null) {
	    		pop.dismiss();
			}
	      break;	
	    case R.id.cam:{
	      // enable turns cropping on, and compress false routes the result into onPhotoCropped's
	      // upload path rather than onCompressed.
	      mCropParams.enable = true;
	      mCropParams.compress = false;
	      Intent i = CropHelper.buildCameraIntent(mCropParams);
	      startActivityForResult(i, CropHelper.REQUEST_CAMERA);
	      break;}
	    case R.id.album:{
	      mCropParams.enable = true;
	      mCropParams.compress = false;
	      Intent i =  CropHelper.buildGalleryIntent(mCropParams);
	      startActivityForResult(i, CropHelper.REQUEST_GALLERY);
	      break;}
	    }
	  }
	
	public static Uri imageFileUri;
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Every result goes to CropHelper first, including the relation request; the branch below
	    // runs only for requestCodeRelation with RESULT_OK and expects the intent to carry a
	    // "relation" extra.
	    CropHelper.handleResult(this, requestCode, resultCode, data);
	    
	    if (requestCode == requestCodeRelation && resultCode == RESULT_OK) {
			final String relation = data.getExtras().getString("relation");
			updateRelationServer(relation);
		}
	    
	  }


	private void updateRelationServer(final String newRelation) {
		// An empty relation only shows a toast; one equal to the text already shown sends nothing
		// and shows nothing; otherwise the request runs and the label changes only after the
		// server reports success.
		if (DataValidation.isEmpty(newRelation.toString())) {
			showToast("称谓为空,未修改");
		} else if (!relation.getText().toString().equals(newRelation)) {
			DhNet net = new DhNet(Config.act_user_child_relation);
			net.addParam("access_token", MainContext.getAccessToken());
			net.addParam("relation", newRelation);
			net.addParam("sid", student.S_id);

			net.doGet(new NetTask(ActUserBaby.this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					if ("success".equalsIgnoreCase(response.status)) {
						showToast("称谓修改成功");
						relation.setText(newRelation);
					} else {
						showToast("称谓修改失败");
					}
				}
			});
		}
	}
	  
	  @Override
	  public void onDestroy() {
	    // Clears the cache directory CropHelper uses before the activity goes away.
	    CropHelper.clearCacheDir();
	    super.onDestroy();
	  }
	  
	  
	  private void uploadImg(String path){
		  if (student!=null) {
			  
			File file = new File(path);

			DhNet net = new DhNet(Config.act_user_udate_baby_avatar);
			net.addParam("access_token", MainContext.getAccessToken())
					.addParam("sid", student.S_id)
					.addFile("avatar", file)
					.upload(new NetTask(this) {

				@Override
				public void doInUI(Response response,Integer transfer) {
					// also called with progress while the upload is still running
					Boolean uploading = response.getBundle("uploading");
					// Only the final callback, with uploading false, toasts, closes the popup if
					// it is still open and calls updateData so the new photo URL is loaded and
					// stored.
					if(!uploading){
						showToast("上传完成");
						if (pop.isShowing()) {
							pop.dismiss();
						}
						updateData();
					}

				}
			});
	    } 
	  }

	@Override
	public void onPhotoCropped(Uri uri) {

		// Uploads only when compress is false, which onClick sets before every pick; uploadImg
		// reads the file at the URI's path.
		if(!mCropParams.compress){
			uploadImg(uri.getPath());
		}

	}

	@Override
	public void onCompressed(Uri uri) {

	}

	@Override
	public void onCancel() {

		showToast("取消操作");
	}

	@Override
	public void onFailed(String message) {

		showToast("操作失败");
	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
		
		// Starting CropHelper's intent for a result brings its answer back through
		// onActivityResult and handleResult.
		startActivityForResult(intent, requestCode);
	}

	@Override
	public CropParams getCropParams() {
		
		return mCropParams;
	}
	
	
	public void portraitClick(){
		
		// Opens the full image only once a fetched photo URL exists, passing it under "image_url".
		if (!DataValidation.isEmpty(portraitUrlReal)) {
			Bundle bundle = new Bundle();
			bundle.putString("image_url", portraitUrlReal);
			gotoActivityWithDefaultAnmi(ActCommonSingleImg.class, bundle);
		}
		
	}
}
