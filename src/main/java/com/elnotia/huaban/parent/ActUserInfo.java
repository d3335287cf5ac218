/*
 * Profile screen that shows the current user's name, nickname, mobile and avatar from MainContext,
 * and lets the user change the nickname and avatar. initData runs on every onResume, so a nickname
 * changed by the editor screen, which writes straight into the current user, appears on return.
 * The avatar row opens a bottom popup whose camera and album buttons build crop intents from
 * mCropParams. Results go through CropHelper back to the CropHandler callbacks here, where
 * onPhotoCropped previews and uploads the image. After a finished upload, updateData refetches the
 * user and copies the nickname and photo into MainContext before redrawing.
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

import com.elnotia.huaban.parent.bean.User;
import com.elnotia.huaban.parent.bean.ValueFixer;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.photo.BitmapUtil;
import com.dm.ui.photo.CropHandler;
import com.dm.ui.photo.CropHelper;
import com.dm.ui.photo.CropParams;
import com.dm.utils.DataValidation;
import com.dm.utils.SdCardUtil;
import com.dm.utils.ViewUtil;
import com.meldeto.ActCommonSingleImg;

import java.io.File;

/**
 * 编辑个人信息页面
 */
public class ActUserInfo extends BaseActivity implements CropHandler,
		View.OnClickListener {
	/**
	 * Request code for the nickname editor. onActivityResult passes every result to CropHelper and
	 * does not check this code.
	 */
	public static final int requestCodeNick = 100;

	@InjectView(id = R.id.portrait, click = "portraitClick")
	private ImageView portrait;
	@InjectView(id = R.id.nickname)
	private TextView nickname;
	@InjectView(id = R.id.name)
	private TextView name;
	@InjectView(id = R.id.mobile)
	private TextView mobile;
	@InjectView(id = R.id.item_nickname, click = "item_nickname")
	private View item_nickname;
	@InjectView(id = R.id.item_potrait, click = "item_potrait")
	private View item_potrait;

	View popView = null;
	View camView = null;
	View albumView = null;
	View cancelView = null;

	Pop pop = null;

	File tFile = new File(SdCardUtil.getNormalSDCardPath());
	CropParams mCropParams;

	public static Uri imageFileUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_user_info);

		mCropParams = new CropParams(this);
		setHeaderTitle("个人信息");
	}

	private void initData() {
		name.setText(MainContext.getCurrentUser().getP_name());
		nickname.setText(MainContext.getCurrentUser().getP_username());
		mobile.setText(MainContext.getCurrentUser().getP_mobile());

		// With no photo URL, a placeholder chosen by ValueFixer from the user's sex is shown
		// instead. Both cases use the "round" style.
		if (DataValidation.isEmpty(MainContext.getCurrentUser().getP_photo()))
			ViewUtil.bindView(portrait, ValueFixer.getManOrWomenImg(1,
					MainContext.getCurrentUser().getP_sex()), "round");
		else {
			ViewUtil.bindView(portrait, MainContext.getCurrentUser()
					.getP_photo(), "round");
		}
	}

	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * 重新获取昵称和头像并刷新页面
	 */
	private void updateData() {
		DhNet net = new DhNet();
		net.setUrl(Config.act_user_show);
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					// Only P_username and P_photo are copied from data.user; the current user's
					// other fields are kept.
					User user = response.modelFrom(User.class, "data.user");
					MainContext.getCurrentUser().P_username = user.P_username;
					MainContext.getCurrentUser().P_photo = user.P_photo;
					initData();
				}
			}

		});
	}

	/**
	 * 昵称点击
	 */
	public void item_nickname() {
		Intent intent = new Intent();
		intent.setClass(mContext, ActUserInfoNick.class);
		intent.putExtra("nickname", nickname.getText().toString());
		startActivityForResult(intent, requestCodeNick);

	}

	/**
	 * 头像点击
	 */
	public void item_potrait() {
		// Closing an existing popup first restores the window alpha and avoids stacking popups.
		// Each Pop dims the window in its constructor and re-inflates popView and the button
		// fields.
		if (pop != null)
			pop.dismiss();
		pop = new Pop();
		pop.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
	}

	class Pop extends PopupWindow {

		public Pop() {
			ColorDrawable dw = new ColorDrawable();
			this.setBackgroundDrawable(dw);
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setAnimationStyle(R.style.popupAnimation_push_bottom);

			// Dims the activity window to 0.3 alpha while the popup is shown; dismiss sets it back
			// to 1.
			backgroundAlpha(0.3f);
			popView = LayoutInflater.from(mContext).inflate(
					R.layout.pop_choose_img, null);
			this.setContentView(popView);

			camView = popView.findViewById(R.id.cam);
			albumView = popView.findViewById(R.id.album);
			cancelView = popView.findViewById(R.id.cancel);

			camView.setOnClickListener(ActUserInfo.this);
			albumView.setOnClickListener(ActUserInfo.this);
			cancelView.setOnClickListener(ActUserInfo.this);

		}

		/**
		 * Every close passes through here, including outside touches and back, so the window is
		 * not left dimmed.
		 */
		public void dismiss() {
			super.dismiss();
			backgroundAlpha(1f);
		}

		public void backgroundAlpha(float bgAlpha) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = bgAlpha; // 0.0-1.0
			getWindow().setAttributes(lp);
		}

	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Runs on every popup click, before either intent is built, so each camera or gallery
		// request uses the params after refreshUri.
		mCropParams.refreshUri();
		switch (v.getId()) {
		case R.id.cam:
			mCropParams.enable = true;
			// compress must stay false, because onPhotoCropped only previews and uploads when
			// compress is false, and onCompressed does nothing.
			mCropParams.compress = false;

			Intent intent = CropHelper.buildCameraIntent(mCropParams);
			startActivityForResult(intent, CropHelper.REQUEST_CAMERA);

			break;
		case R.id.cancel:
			if (pop != null)
				pop.dismiss();
			break;
		case R.id.album:
			mCropParams.enable = true;
			mCropParams.compress = false;

			Intent intent2 = CropHelper.buildGalleryIntent(mCropParams);
			startActivityForResult(intent2, CropHelper.REQUEST_GALLERY);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
		CropHelper.handleResult(this, requestCode, resultCode, data);
	}

	public void onDestroy() {
		// 清理所有工作目录下的文件
		CropHelper.clearCacheDir();
		super.onDestroy();

	}

	/**
	 * Sends the file as the "avatar" upload field together with the access token.
	 */
	private void uploadImg(String path) {
		File file = new File(path);

		DhNet net = new DhNet(Config.act_user_udate_avatar);
		net.addParam("access_token", MainContext.getAccessToken()).addFile(
				"avatar", file).upload(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					// The callback carries an "uploading" flag. The completion steps (toast,
					// closing the popup, refetching the user) run only when it is false.
					Boolean uploading = response
							.getBundle("uploading");
					if (!uploading) {
						showToast("上传完成");
						// Reached only after a camera or album pick, and both start from the
						// popup, so pop has been created by then.
						if (pop.isShowing()) {
							pop.dismiss();
						}
						updateData();
					}
				}
			}

		});

	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// Shows the cropped image at once, before the upload finishes, then uploads the same file
		// by its path.
		if (!mCropParams.compress) {
			portrait.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
			uploadImg(uri.getPath());
		}
	}

	@Override
	public void onCompressed(Uri uri) {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onFailed(String message) {
		showToast("操作失败");
	}

	/**
	 * Lets CropHelper start its own follow-up intents; their results come back through
	 * onActivityResult.
	 */
	@Override
	public void handleIntent(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	/**
	 * 查看大图
	 */
	public void portraitClick() {

		// Opens the full-size viewer only when a photo URL exists, so the placeholder avatar does
		// not open it.
		if (!DataValidation.isEmpty(MainContext.getCurrentUser().P_photo)) {
			Bundle bundle = new Bundle();
			bundle.putString("image_url", MainContext
					.getCurrentUser().P_photo);
			gotoActivityWithDefaultAnmi(ActCommonSingleImg.class, bundle);
		}
	}

}
