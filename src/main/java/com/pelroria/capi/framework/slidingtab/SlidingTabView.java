/*
 * Vertical layout with a row of equal-width text tabs above a ViewPager of fragments. addItemViews
 * builds one tab per label and installs a FragmentPagerAdapter on the hosting FragmentActivity's
 * fragment manager. Tab clicks change the page, and the page listener recolors the tabs so the
 * current page's tab uses the select color. Padding and text size apply only to tabs that exist at
 * call time, so they must be set after addItemViews.
 */
package com.pelroria.capi.framework.slidingtab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 上面一排标签，下面是 Fragment 的 ViewPager。点标签翻到对应页，翻页时标签变色。
 * context 必须是 FragmentActivity（在 ActivityGroup 里也是子 Activity 自己）。
 */
public class SlidingTabView extends LinearLayout {

	private LinearLayout tabLayout;
	private ViewPager viewPager;
	private List<TextView> tabs = new ArrayList<TextView>();
	private int tabTextColor;
	private int tabSelectColor;

	public SlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		viewPager = new ViewPager(context);
		// FragmentPagerAdapter attaches and tags its fragments by the pager's id, so the pager
		// needs a unique one. generateViewId requires API 17 or later.
		viewPager.setId(View.generateViewId());
		// Height 0 with weight 1 makes the pager fill whatever height the tab row leaves.
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// Swipes and tab clicks that change the page both end here, so tab colors follow the page.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				colorTabs();
			}
		});
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setTabTextColor(int color) {
		tabTextColor = color;
		colorTabs();
	}

	public void setTabSelectColor(int color) {
		tabSelectColor = color;
		colorTabs();
	}

	public void setTabLayoutBackgroundResource(int resId) {
		tabLayout.setBackgroundResource(resId);
	}

	/**
	 * The lists are paired by index, with tab i showing fragments.get(i).
	 */
	public void addItemViews(List<String> tabTexts, final List<Fragment> fragments) {
		for (int i = 0; i < tabTexts.size(); i++) {
			// Copied into a final local so each click listener keeps its own index.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(tabTexts.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tabs.add(tab);
			// Width 0 with weight 1 gives every tab an equal share of the row.
			tabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// The cast requires the view's context to be a FragmentActivity; any other context throws
		// ClassCastException here.
		viewPager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				// The page count comes from fragments, not from tabTexts.
				return fragments.size();
			}
		});
		// Colors the tabs once for the initial page 0, since no page-selected event fires for it.
		colorTabs();
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		for (TextView tab : tabs) {
			tab.setPadding(left, top, right, bottom);
		}
	}

	public void setTabTextSize(int size) {
		for (TextView tab : tabs) {
			tab.setTextSize(size);
		}
	}

	private void colorTabs() {
		for (int i = 0; i < tabs.size(); i++) {
			// Colors that were never set are 0, which is fully transparent.
			tabs.get(i).setTextColor(i == viewPager.getCurrentItem() ? tabSelectColor : tabTextColor);
		}
	}
}
