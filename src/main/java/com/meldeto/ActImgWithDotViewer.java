/*
 * Pages through an array of image URLs with a row of dot indicators, one dot and one pre-inflated
 * page per URL. A page's image is loaded and made zoomable only when setCurrentDot runs for it,
 * which happens on every onPageSelected and once at start for page 0. setCurrentDot also stores
 * the page in imgIndex, which is the image downloadImg saves after a long press and the popup's
 * save button, or after a tap on the save text. Tapping an image or the root view closes the
 * screen.
 */
package com.meldeto;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dm.ui.widget.imgviewer.HackyViewPager;
import com.dm.utils.CusMediaSannerClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 带圆点的多张图片ViewPager
 * 
 */
public class ActImgWithDotViewer extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Intent extras read in onCreate. The URL array is required; the start index defaults to 0,
	 * and the title is read but not displayed.
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_TITLE = "title";

	@Inject
	IDialog dialoger;
	/**
	 * The click attribute names downloadImg as the handler of this save text.
	 */
	@InjectView(click = "downloadImg", id = R.id.img_save)
	TextView img_save;

	private HackyViewPager vp;
	/**
	 * The adapter and dots are built only when the URL array is present, so these stay null
	 * otherwise.
	 */
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private String[] imgUrls = null;
	private Pop pop = null;
	private String title;
	/**
	 * Replaced on every page selection; only the newest page's attacher is kept here.
	 */
	private PhotoViewAttacher mAttacher;
	/** 下载图片的索引，-1则表示不下载 */
	private int imgIndex = -1;

	/** 底部小点图片 */
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.elnotia.huaban.parent.R.layout.common_photo_pager);

		// A null URL array skips all setup, leaving an empty screen that still has no close
		// handler.
		imgUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		title = getIntent().getStringExtra(EXTRA_TITLE);
		int picpostion = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		if (imgUrls != null) {
			initViews();
			initDots(picpostion);
			getRootView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化看图页面
	 */
	private void initViews() {
		// Creates one page view per URL up front without loading any image; setCurrentDot loads a
		// page's image when it is selected.
		views = new ArrayList<View>();
		for (int i = 0; i < imgUrls.length; i++) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.activity_pic_with_pb, null);
			views.add(v);
		}
		vpAdapter = new ViewPagerAdapter(views);

		vp = (HackyViewPager) findViewById(R.id.viewpager);
		// The listener routes page selections to onPageSelected and from there to setCurrentDot.
		vp.setOnPageChangeListener(this);
		vp.setAdapter(vpAdapter);
	}

	private void initDots(int picpostion) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.indicator);
		// One dot per page, each disabled, which is the unselected state of the selector drawable.
		dots = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			dots[i] = new ImageView(mContext);
			dots[i].setImageResource(R.drawable.selector_page_point);
			dots[i].setPadding(6, 3, 6, 3);
			ll.addView(dots[i], i);
			dots[i].setEnabled(false);
		}

		// 打开指定的图片
		if (picpostion >= 0 && picpostion < views.size()) {
			// Moving to a page other than the current one raises onPageSelected, which loads that
			// page. Position 0 is already current and raises no event, so it is loaded directly
			// below. An out-of-range position loads nothing and leaves imgIndex at -1.
			vp.setCurrentItem(picpostion, true);
		}
		if (picpostion == 0) {
			setCurrentDot(0);
		}
	}

	/**
	 * 设置当前的小点的位置
	 */
	private void setCurrentDot(int position) {
		// Out-of-range positions are ignored, so imgIndex only ever holds a valid page index or
		// its initial -1.
		if (position < 0 || position > views.size() - 1)
			return;
		// Records the shown page so downloadImg saves the image currently on screen.
		imgIndex = position;
		// Clearing every dot first keeps exactly one dot enabled.
		clearSelected();
		dots[position].setEnabled(true); // 选中
		if (views != null) {
			final ProgressBar progressBar = (ProgressBar) views.get(position)
					.findViewById(R.id.loading);
			final PhotoView imgView = (PhotoView) views.get(position)
					.findViewById(R.id.pic);
			// A new attacher is made for each selected page and replaces the previous one; the
			// load callback updates the attacher of its own page.
			final PhotoViewAttacher attacher = mAttacher = new PhotoViewAttacher(imgView);

			mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					ActImgWithDotViewer.this.finish();
				}
			});
			// The long press opens the save/cancel popup at the bottom of the pager; returning
			// false leaves the event unconsumed.
			mAttacher.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					pop = new Pop();
					pop.showAtLocation(vp, Gravity.BOTTOM, 0, 0);
					return false;
				}
			});
			// The image is requested again every time its page is selected, even when returning to
			// a page shown before.
			ImageLoader.getInstance().displayImage(imgUrls[position],
					imgView, new SimpleImageLoadingListener() {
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
							attacher.update();
						}
					});

		}

	}

	/**
	 * 清除选中
	 */
	private void clearSelected() {
		// Disables every dot, the unselected look, before the selected one is enabled again.
		for (int i = 0; i < dots.length; i++) {
			dots[i].setEnabled(false); // 取消选中
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Every settled page change updates the dots, the download index and that page's image.
		setCurrentDot(arg0);
	}

	/**
	 * Bottom popup with save and cancel buttons whose clicks both go to the activity's onClick. It
	 * dims the window to alpha 0.3 while shown and restores full opacity in dismiss.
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
			save.setOnClickListener(ActImgWithDotViewer.this);
			cancel.setOnClickListener(ActImgWithDotViewer.this);

		}

		@Override
		public void dismiss() {
			super.dismiss();
			backgroundAlpha(1f);
		}

		// 设置屏幕透明度0.0-1.0 1表示完全不透明
		public void backgroundAlpha(float bgAlpha) {
			// The alpha is applied to the activity's window, fading everything behind the popup.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = bgAlpha;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Serves the pre-inflated page views. instantiateItem adds the view and returns the view
	 * itself as the page key, so isViewFromObject compares by identity, and destroyItem removes
	 * that same view.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			// Page count equals the number of inflated views, one per URL.
			return views != null ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(views.get(arg1), 0);
			// Returning the view as the key is what lets isViewFromObject match it by identity.
			return views.get(arg1);

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pager keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	@Override
	public void onClick(View v) {
		// Save and cancel both close the popup first; only save starts a download.
		if (pop != null)
			pop.dismiss();

		switch (v.getId()) {
		case com.elnotia.huaban.parent.R.id.save:
			downloadImg();
			break;
		}
	}

	public void downloadImg() {
		// 没有选中的图片时不下载
		if (imgIndex < 0)
			return;
		// The download folder comes from Config; the file name is taken from the URL of the page
		// recorded in imgIndex.
		final String path = Config.getDownloadPath();
		// The substring starts at the last slash, so the file name keeps a leading slash; a URL
		// with no slash gives index -1, and substring(-1) throws StringIndexOutOfBoundsException.
		int index = imgUrls[imgIndex].lastIndexOf("/");
		String fileName = imgUrls[imgIndex].substring(index);
		final String allName = path + "/" + fileName;
		final ProgressDialog pd = dialoger.showProgressDialog(mContext, "", "图片下载中", true);

		DownLoadManager dm = new DownLoadManager();
		// This key is also passed to download below, which ties that task's events to this
		// callback; the dialog closes on stop or end.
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
				pd.dismiss();
				// 通知刷新媒体库
				scanFileForMediaStore(new File(allName));

				showToast("图片已被下载到" + path);

			}
		});
		dm.download(ActImgWithDotViewer.class.getName(), imgUrls[imgIndex],
				null, allName);
		// This toast appears as soon as the download is started, before onEnd reports completion.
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
