/*
 * Shows one person's photo full screen with pinch zoom. The intent's "type" extra picks the person
 * and its "data" extra holds them. For a teacher the name and mobile are shown, and tapping that
 * line offers to call. For a classmate the line is hidden. onCreate fills the shared fields
 * mobile, t and c before loading starts, name_mobile later reads mobile, and a tap on the image
 * closes the screen.
 */
package com.elnotia.huaban.parent;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnotia.huaban.parent.bean.Classmate;
import com.elnotia.huaban.parent.bean.Teacher;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.DataValidation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图展示
 */
public class ActClasssImg extends BaseActivity {
	@InjectView(id = R.id.image)
	PhotoView mImageView;
	@InjectView(id = R.id.loading)
	ProgressBar progressBar;
	@InjectView(id = R.id.name_mobile,click = "name_mobile")
	TextView mTextView;
	@Inject
	IDialog dialoger;
	private PhotoViewAttacher mAttacher;
	/**
	 * Starts empty, so name_mobile treats a classmate or an unrecognised type as having no number.
	 */
	String mobile = "";
	Teacher t;
	Classmate c;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_classs_img);		
		// Stays empty when the intent carries no recognised type, so the loader is handed an empty
		// URL.
		String mImageUrl = "";
		if(getIntent() != null) {
			String type = getIntent().getStringExtra("type");
			if("0".equals(type)){	//老师
				t = (Teacher) getIntent().getSerializableExtra("data");
				mImageUrl = t.E_photo_big;
				mobile = t.E_mobile;
				mTextView.setText(t.E_name + " " + mobile);
			}else if("1".equals(type)){
				c = (Classmate) getIntent().getSerializableExtra("data");
				mImageUrl = c.S_photo_big;
				mTextView.setVisibility(View.GONE);
			}
		}
		// The attacher adds zoom and tap handling to the PhotoView; it is created before loading
		// starts because the completion callback calls update on it.
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View arg0, float arg1, float arg2) {
				finish();
			}
		});
		ImageLoader.getInstance().displayImage(mImageUrl,
				mImageView, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Each failure type maps to a user-facing message, and the spinner is
						// hidden after the toast whatever the cause.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "下载错误";
							break;
						case DECODING_ERROR:
							message = "图片无法显示";
							break;
						case NETWORK_DENIED:
							message = "网络有问题，无法下载";
							break;
						case OUT_OF_MEMORY:
							message = "图片太大无法显示";
							break;
						case UNKNOWN:
							message = "未知的错误";
							break;
						}
						showToast(message);
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
						// Recomputes the zoom state for the bitmap just set, so the image fits the
						// view instead of keeping the scale of whatever was shown before.
						mAttacher.update();
					}
				});
	}
	
	public void name_mobile(){
		if(DataValidation.isEmpty(mobile)){
			showToast("手机号码未知");
		}else{
			// A confirmation dialog stands between the tap and the call, so nothing is dialled
			// without the positive button.
			dialoger.showDialog(mContext, "提示", getString(R.string.str_call) , new DialogCallBack() {
				
				@Override
				public void onClick(int what) {
					// Rechecks mobile inside the callback; ACTION_CALL dials the tel: URI directly
					// rather than opening the dialer.
					if(what == DialogInterface.BUTTON_POSITIVE && !DataValidation.isEmpty(mobile)){
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));  
	                    startActivity(intent);  
					}
				} 
			});
		}
	}
}
