/*
 * Feeds a ViewPager from a fixed list of ready-made page views, and the page view itself is the
 * key that ties a position to its page.
 */
package com.dornenex.es.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 分页控件的适配器：每页一个 View
 */
public class MyPageAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public MyPageAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// 同一个空白页可能出现两次
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// The view is detached from any old parent first, because a view may have only one parent
		// and addView throws if it is still attached elsewhere.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
