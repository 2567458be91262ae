/*
 * Feeds a ViewPager from two parallel lists: page i is fragments.get(i), titled titles.get(i). The
 * page count follows the fragment list only, so titles needs at least as many entries, or
 * getPageTitle throws for the extra pages.
 */
package com.elvato.flytv.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled pages, one fragment each, for a tab strip.
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	private ArrayList<String> titles;

	public CategoryPagerAdapter(FragmentManager fm, List<Fragment> fragments, ArrayList<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
