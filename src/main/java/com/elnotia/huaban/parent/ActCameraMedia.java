package com.elnotia.huaban.parent;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dm.ui.activity.BaseActivity;

/**
 * Full-screen player of a camera's stream URL ("video_path"). As in ActCameraSDK, when a watch
 * time is given the seconds in "lefttime" are counted down and the screen closes at 0; without
 * "lefttime" there is no limit.
 */
public class ActCameraMedia extends BaseActivity {

	private VideoView video;
	private long lefttime;
	private final Handler handler = new Handler();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Each tick comes 2000 ms later and takes 2, so lefttime counts seconds: 7 goes 5, 3,
			// 1, -1 and closes after 8 s.
			lefttime = lefttime - 2;
			if (lefttime <= 0) {
				showToast("非有效观看时间，自动退出视频");
				finish();
			} else {
				handler.postDelayed(this, 2000);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before the content view is created.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_camera_media);
		video = (VideoView) findViewById(R.id.video);
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("video_path")));
		video.start();
		// Without the extra, Long.MAX_VALUE never reaches 0 in practice.
		lefttime = getIntent().getLongExtra("lefttime", Long.MAX_VALUE);
		String cmwatchtimeString = getIntent().getStringExtra("cmwatchtimeString");
		// The countdown runs only when cmwatchtimeString is non-empty; otherwise lefttime is
		// ignored.
		if (cmwatchtimeString != null && !cmwatchtimeString.equals("")) {
			handler.postDelayed(tick, 2000);
		}
	}

	@Override
	public void onDestroy() {
		// Drops any pending tick so it cannot call finish after destruction.
		handler.removeCallbacks(tick);
		video.stopPlayback();
		super.onDestroy();
	}
}
