/*
 * Besides closing itself on a timer, the activity forwards its resume, pause and stop events to
 * the OwlEye singleton. OwlEye is called after super in onResume and before super in onPause and
 * onStop.
 */
package com.soldanix.qeye.ui;

import android.os.Bundle;
import android.os.Handler;

import com.soldanix.base.ui.BaseActivity;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.R;

/**
 * 广告界面，显示3秒后自行关闭
 */
public class AdvertisingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertising);
		// The Handler is bound to the main looper of the creating thread. The delayed finish runs
		// even if the screen was paused in the meantime.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		OwlEye.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		OwlEye.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		OwlEye.getInstance().onStop();
		super.onStop();
	}
}
