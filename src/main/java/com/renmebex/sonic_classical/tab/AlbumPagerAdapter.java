/*
 * Hands a ViewPager the fragments from a list supplied by the caller: getItem returns the fragment
 * at each page index and getCount returns the list size, so the pages follow the list's order.
 */
package com.renmebex.sonic_classical.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class AlbumPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	public AlbumPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
	    super(fm);
	    this.fragments = fragments;
	}
	
	@Override
	public Fragment getItem(int position) {
	    return this.fragments.get(position);
	}
	
	@Override
	public int getCount() {
	    return this.fragments.size();
	}
}
