package com.elnotia.huaban.parent;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

/**
 * Main screen: four tabs, each hosting one activity: 0 home, 1 notices, 2 explore, 3 me.
 */
@SuppressWarnings("deprecation")
public class ActMain extends TabActivity {

	/**
	 * TABS and NAMES pair up by index and must keep the same length; the name is also the tab's
	 * tag.
	 */
	private static final Class<?>[] TABS = { ActHuaban.class, ActNote.class, ActExplore.class, ActUser.class };
	private static final String[] NAMES = { "首页", "通知", "发现", "我" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_main);
		TabHost host = getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			// Each tab's content is its own activity, started from this Intent.
			host.addTab(host.newTabSpec(NAMES[i]).setIndicator(NAMES[i]).setContent(new Intent(this, TABS[i])));
		}
	}

	/** Shows the tab at index (0 home, 1 notices, 2 explore, 3 me). */
	public void setTab(int index) {
		// Indexes follow the order of TABS.
		getTabHost().setCurrentTab(index);
	}
}
