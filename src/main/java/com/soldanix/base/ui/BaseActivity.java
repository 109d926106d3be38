/*
 * Base activity with one static paused flag shared by all subclasses, set in onPause and cleared
 * in onResume, plus helpers that start activities with given enter and exit transition animations.
 */
package com.soldanix.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseActivity extends Activity {
	public static boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void refresh() {

	}

	protected void startActivityAnim(Intent intent, int enterAnim, int exitAnim) {
		startActivity(intent);
		// Runs right after the start call so the animations apply to that transition.
		overridePendingTransition(enterAnim, exitAnim);
	}

	protected void startActivityAnimForResult(int requestCode, Intent intent,
			int enterAnim, int exitAnim) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(enterAnim, exitAnim);
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		paused = false;
		super.onResume();
	}

}
