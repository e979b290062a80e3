/*
 * createTabContent ignores the tag and returns a new zero-minimum View on each call, built with
 * the Context passed to the constructor.
 */
package com.renmebex.sonic_classical.tab;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Content of AllAlbumsActivity's tabs: an empty view of no size, as the ViewPager shows the pages.
 */
public class TabContentFactory implements TabHost.TabContentFactory {

	private Context context;

	public TabContentFactory(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		View view = new View(context);
		view.setMinimumWidth(0);
		view.setMinimumHeight(0);
		return view;
	}
}
