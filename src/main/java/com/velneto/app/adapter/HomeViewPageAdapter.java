/*
 * Supplies a ViewPager with one Fragment per page and that page's title, both looked up by
 * position in the lists given at construction.
 */
package com.velneto.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页标签页：每页一个 Fragment，标题与之一一对应.
 */
public class HomeViewPageAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private String[] titles;

	/**
	 * titles must hold at least as many entries as fragments, since getPageTitle indexes it with
	 * every position below getCount.
	 */
	public HomeViewPageAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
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
		return titles[position];
	}
}
