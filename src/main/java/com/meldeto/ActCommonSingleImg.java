/*
 * Shows one image, given by a URL in the launching intent, in a zoomable PhotoView with an
 * optional title at the left, center or right. A tap anywhere closes the screen. When the intent
 * allows downloading, both the save text and a long-press popup lead to downloadImg. downloadImg
 * fetches the file into the configured download folder and, once it is done, asks the media
 * scanner on a background thread to index it.
 */
package com.meldeto;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnotia.huaban.parent.Config;
import com.dm.dlib.R;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.download.DownLoadManager;
import com.dm.network.download.DownloadTask;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.CusMediaSannerClient;
import com.dm.utils.DataValidation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 单张大图查看界面
 * 
 */
public class ActCommonSingleImg extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys read in onCreate; without a non-empty image URL nothing is loaded or wired
	 * up.
	 */
	public final static String EXTRA_IMAGE_URL = "image_url";
	public final static String EXTRA_ISDOWNLOAD = "isDownload";// 是否可下载
	public final static String EXTRA_TITLE_POSITION = "title_position";// title位置，1左，2中，3右
	public final static String EXTRA_TITLE = "title";// title

	@InjectView(id = R.id.image)
	PhotoView mImageView;
	@InjectView(id = R.id.loading)
	ProgressBar progressBar;
	@Inject
	IDialog dialoger;
	/**
	 * The click attribute names downloadImg as the handler of the save text, which is only shown
	 * when downloading is allowed.
	 */
	@InjectView(click = "downloadImg", id = R.id.img_save)
	TextView img_save;
	@InjectView(id = R.id.title_left)
	TextView title_left;
	@InjectView(id = R.id.title_center)
	TextView title_center;
	@InjectView(id = R.id.title_right)
	TextView title_right;
	private PhotoViewAttacher mAttacher;
	/**
	 * Holds the latest popup so onClick can dismiss it; each long press replaces it with a new
	 * Pop.
	 */
	private Pop pop = null;

	/**
	 * getStringExtra can overwrite this with null, which is why onCreate tests it with
	 * DataValidation.isEmpty before any use.
	 */
	private String mImageUrl = "";
	private boolean isDownload;

	/**
	 * An empty title hides all three title views. Positions 1 to 3 then show just the matching
	 * view with the text, and any other position, including the default 0, leaves visibility
	 * unchanged.
	 */
	private void disTitle(String title, int titlePosition) {
		if (DataValidation.isEmpty(title)) {
			title_left.setVisibility(View.GONE);
			title_center.setVisibility(View.GONE);
			title_right.setVisibility(View.GONE);
		}
		if (titlePosition > 0) {
			switch (titlePosition) {
			case 1:
				title_left.setVisibility(View.VISIBLE);
				title_left.setText(title);
				break;
			case 2:
				title_center.setVisibility(View.VISIBLE);
				title_center.setText(title);
				break;
			case 3:
				title_right.setVisibility(View.VISIBLE);
				title_right.setText(title);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lib_common_single_img);

		if (getIntent() != null) {
			mImageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
			isDownload = getIntent().getBooleanExtra(EXTRA_ISDOWNLOAD, false);
			int titlePosition = getIntent().getIntExtra(EXTRA_TITLE_POSITION,
					0);
			String title = getIntent().getStringExtra(EXTRA_TITLE);
			disTitle(title, titlePosition);
		}

		if (!DataValidation.isEmpty(mImageUrl)) {
			// The attacher adds zoom and pan gestures to the PhotoView and delivers the tap and
			// long-press events used below.
			mAttacher = new PhotoViewAttacher(mImageView);

			mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
			if (isDownload) {
				// The long press opens the save/cancel popup at the bottom of the root view;
				// returning false leaves the event unconsumed.
				mAttacher.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						pop = new Pop();
						pop.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
						return false;
					}
				});
				img_save.setVisibility(View.VISIBLE);
			} else
				img_save.setVisibility(View.GONE);

			// ImageLoader loads asynchronously, and the listener shows the progress bar at the
			// start and hides it on failure or completion.
			ImageLoader.getInstance().displayImage(mImageUrl, mImageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							String message = null;
							// Each failure type maps to a user message; a type not listed leaves
							// message null when it is passed to showToast.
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
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							// update() makes the attacher recompute its zoom state for the newly
							// set bitmap's size.
							mAttacher.update();
						}
					});
		}
	}

	/**
	 * Bottom popup with save and cancel buttons whose clicks both go to the activity's onClick. It
	 * dims the activity window to alpha 0.3 while shown and restores full opacity in dismiss.
	 */
	class Pop extends PopupWindow {

		public Pop() {
			// A background drawable together with focusable and outside-touchable lets outside
			// touches and the back key dismiss the popup.
			setBackgroundDrawable(new ColorDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			setAnimationStyle(R.style.popupAnimation_push_bottom);
			backgroundAlpha(0.3f);
			// 获取自定义布局文件pop_photo_pager.xml的视图
			View popView = LayoutInflater.from(mContext).inflate(
					com.elnotia.huaban.parent.R.layout.pop_photo_pager, null);
			setContentView(popView);
			View save = popView.findViewById(com.elnotia.huaban.parent.R.id.save);
			View cancel = popView.findViewById(com.elnotia.huaban.parent.R.id.cancel);
			save.setOnClickListener(ActCommonSingleImg.this);
			cancel.setOnClickListener(ActCommonSingleImg.this);

		}

		@Override
		public void dismiss() {
			super.dismiss();
			backgroundAlpha(1f);
		}

		// 设置屏幕透明度0.0-1.0 1表示完全不透明
		public void backgroundAlpha(float bgAlpha) {
			// The alpha is applied to the activity's own window, so everything behind the popup
			// fades.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = bgAlpha;
			getWindow().setAttributes(lp);
		}
	}

	@Override
	public void onClick(View v) {
		// Save and cancel both close the popup first; only save goes on to start a download.
		if (pop != null)
			pop.dismiss();

		switch (v.getId()) {
		case com.elnotia.huaban.parent.R.id.save:
			downloadImg();
			break;
		}
	}

	public void downloadImg() {
		final String path = Config.getDownloadPath();
		// The substring starts at the last slash, so the file name keeps a leading slash; a URL
		// with no slash gives index -1, and substring(-1) throws StringIndexOutOfBoundsException.
		int index = mImageUrl.lastIndexOf("/");
		String fileName = mImageUrl.substring(index);
		final String allName = path + "/" + fileName;
		// The progress dialog stays up until the download callback reports a stop or an end.
		final ProgressDialog pd = dialoger.showProgressDialog(mContext, "", "图片下载中", true);
		
		DownLoadManager dm = new DownLoadManager();
		// The same key string is passed to download below, which ties that task's events to this
		// callback.
		dm.regeisterCallBack(ActImgWithDotViewer.class.getName(), new DownLoadManager.DownLoadCallBack() {

			@Override
			public void onStop(DownloadTask task) {
				pd.dismiss();
			}

			@Override
			public void onPersent(DownloadTask task, float persent) {
			}

			@Override
			public void onEnd(DownloadTask task) {
				// On success the dialog closes, the saved file is queued for media scanning so
				// gallery apps can see it, and the folder is reported.
				pd.dismiss();
				// 通知刷新媒体库
				scanFileForMediaStore(new File(allName));

				showToast("图片已被下载到" + path);

			}
		});
		dm.download(ActImgWithDotViewer.class.getName(), mImageUrl, null,
				allName);
		// This toast is shown as soon as the download starts, before onEnd runs.
		showToast("图片将被下载到" + path);
	}

	/**
	 * The scan runs on a new thread; the client gets the connection so it can act once connect()
	 * completes asynchronously.
	 */
	private void scanFileForMediaStore(final File file) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				final CusMediaSannerClient client = new CusMediaSannerClient(
						file);
				MediaScannerConnection mediaScanConn = new MediaScannerConnection(
						getApplicationContext(), client);
				client.setMediaScannerConnection(mediaScanConn);
				mediaScanConn.connect();
			}
		});
		t.start();
	}
}
