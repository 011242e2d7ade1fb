/*
 * Hosts the system and personal notice fragments as two tabs of a SlidingTabView, with system
 * notices first. The fragment list and the tab text list are filled in matching order, so each
 * label pairs with the fragment at the same index.
 */
package com.pelroria.capi.activities.notice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.framework.slidingtab.SlidingTabView;
import com.pelroria.capi.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面
 */
public class NoticeTabFragment extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sliding_tab);
		((TextView)findViewById(R.id.tv_title)).setText("我的消息");
		SlidingTabView mAbSlidingTabView = (SlidingTabView) findViewById(R.id.mAbSlidingTabView);
		// An offscreen limit of 2 keeps both pages alive when switching tabs, so neither
		// fragment's view is torn down.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(2);
		PersonalFragment personal = new PersonalFragment();
		SystemFragment system = new SystemFragment();
		List<Fragment> mFragments = new ArrayList<Fragment>();
		mFragments.add(system);
		mFragments.add(personal);
		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add("系统通知");
		tabTexts.add("个人私信");
		mAbSlidingTabView.setTabTextColor(getResources().getColor(R.color.font_blackGray));
		mAbSlidingTabView.setTabSelectColor(getResources().getColor(R.color.font_blue));
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.slide_top);
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);
		// Padding and text size go through ViewUtil.px2dip from the fixed values 20 and 30.
		mAbSlidingTabView.setTabPadding(ViewUtil.px2dip(this, 20), ViewUtil.px2dip(this, 20), ViewUtil.px2dip(this, 20), ViewUtil.px2dip(this, 20));
		mAbSlidingTabView.setTabTextSize(ViewUtil.px2dip(this, 30));
	}
}
