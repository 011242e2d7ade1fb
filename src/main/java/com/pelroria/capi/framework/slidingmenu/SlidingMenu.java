/*
 * FrameLayout that takes over an Activity's content view and lays a full-screen overlay on top,
 * holding a shadow strip and a right-aligned menu. attachToActivity moves the existing content
 * inside this view beneath the overlay. showMenu and showContent only toggle the overlay's
 * visibility, and a tap on the overlay's uncovered left part closes it. setMenu and
 * setBehindOffsetRes both size the menu from the screen width, so they can be called in either
 * order.
 */
package com.pelroria.capi.framework.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 右侧菜单：盖在界面内容上，只由 showMenu/showContent 打开和关闭（不响应滑动）。点菜单左边露出的内容区也会关闭菜单。
 */
public class SlidingMenu extends FrameLayout {

	public static final int RIGHT = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	/** 菜单层：铺满界面，右边依次是阴影和菜单，打开前为 GONE **/
	private LinearLayout behind;
	private View shadow;
	private View menu;
	/**
	 * Pixels left uncovered to the left of the menu. It is 0 until setBehindOffsetRes, so a menu
	 * set before then spans the full screen width.
	 */
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		behind = new LinearLayout(context);
		behind.setGravity(Gravity.RIGHT);
		behind.setVisibility(View.GONE);
		// This listener fires only for taps outside the menu, because the menu is clickable and
		// consumes its own taps.
		behind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		shadow = new View(context);
		// The shadow starts at zero width, so it takes no space until setShadowWidthRes gives it
		// one.
		behind.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		// The overlay is added first; attachToActivity later inserts content before it, so it
		// stays last and draws on top.
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 只有右侧菜单 **/
	public void setMode(int mode) {
	}

	/** 不响应滑动 **/
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	/** 菜单宽度 = 屏幕宽度 - offset **/
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (menu != null) {
			// Menu width is screen width minus the offset; for example, a 1080 px screen and a 60
			// px offset give 1020 px.
			menu.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - behindOffset;
		}
	}

	/** 菜单打开时内容区变暗的程度（0～1） **/
	public void setFadeDegree(float degree) {
		// degree becomes the overlay's black alpha; for example, 0.35 gives 89 of 255.
		behind.setBackgroundColor(Color.argb((int) (255 * degree), 0, 0, 0));
	}

	/** 把界面内容移到自己里面，再把自己放进 android.R.id.content **/
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeView(child);
			// Each child is inserted just before the overlay, which keeps the content children in
			// their original order with the overlay last.
			addView(child, getChildCount() - 1);
		}
		// Afterwards the content frame holds only this view, with the former content inside it.
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, behind, false);
		menu.setClickable(true);
		behind.addView(menu, new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels - behindOffset, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		behind.setVisibility(View.GONE);
	}
}
