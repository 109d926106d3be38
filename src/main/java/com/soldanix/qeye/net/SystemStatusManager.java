/*
 * The constructor adds one hidden view to the activity's decor view, sized to the platform status
 * bar height. The two setters only switch that view's visibility and its background, so the
 * constructor must run after the window exists.
 */
package com.soldanix.qeye.net;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the area under a translucent status bar with a view of status-bar height laid over the
 * top of the window's decor view.
 */
public class SystemStatusManager {
	private View mStatusBarTintView;

	public SystemStatusManager(Activity activity) {
		ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = new View(activity);
		// The view spans the full width. Its height is the status bar height, or 0 when the
		// platform value is missing, in which case the view takes no space.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
		// Gravity keeps the view pinned to the top edge of the decor view, over the content.
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		// The view starts hidden until setStatusBarTintEnabled(true) is called.
		mStatusBarTintView.setVisibility(View.GONE);
		decorViewGroup.addView(mStatusBarTintView);
	}

	/**
	 * 显示或隐藏状态栏着色
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置状态栏背景资源, 0 清除背景
	 */
	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}

	private static int getStatusBarHeight(Resources res) {
		// This looks up the platform's own dimension by name; an id of 0 means it was not found.
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return res.getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
