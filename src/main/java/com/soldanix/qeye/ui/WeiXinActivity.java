/*
 * Shows a fixed page with a back button and the menu button hidden. Both the back button and the
 * system back key just finish the activity. Lifecycle events are forwarded to OwlEye, as the other
 * screens do.
 */
package com.soldanix.qeye.ui;

import android.os.Bundle;
import android.view.View;

import com.soldanix.base.ui.BaseActivity;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.R;

/**
 * 微信公众号页面
 */
public class WeiXinActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin);
		findViewById(R.id.btn_menu_click).setVisibility(View.GONE);
		findViewById(R.id.btn_back_click).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Overriding this makes the system back key end this screen the same way as the on-screen back
	 * button.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		OwlEye.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		// OwlEye pauses and stops before super, and resumes after super.
		OwlEye.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		OwlEye.getInstance().onStop();
		super.onStop();
	}
}
