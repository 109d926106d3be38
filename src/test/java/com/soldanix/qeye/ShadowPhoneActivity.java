package com.soldanix.qeye;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Managed dialogs as the phone runs them: Robolectric's ShadowActivity asks only
 * onCreateDialog(int), where Android asks onCreateDialog(int, Bundle), the one this app's
 * screens write; so the framework's own showDialog, dismissDialog and removeDialog run.
 */
@Implements(Activity.class)
public class ShadowPhoneActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Override
	@Implementation
	protected void showDialog(int id) {
		// Direct runs Activity's own method, not ShadowActivity's, so the app's
		// onCreateDialog(int, Bundle) is reached.
		reflector(ActivityDialogs.class, activity).showDialog(id);
	}

	@Override
	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityDialogs.class, activity).showDialog(id, args);
	}

	@Override
	@Implementation
	protected void dismissDialog(int id) {
		// Dismissing and removing also run the framework's code, so they find the dialogs its
		// showDialog made.
		reflector(ActivityDialogs.class, activity).dismissDialog(id);
	}

	@Override
	@Implementation
	protected void removeDialog(int id) {
		reflector(ActivityDialogs.class, activity).removeDialog(id);
	}

	/** MainActivity, a TabActivity, gets the same; TabActivity's own code keeps the layout's TabHost. */
	@Implements(TabActivity.class)
	public static class ShadowPhoneTabActivity extends ShadowPhoneActivity {
	}

	/**
	 * Each Direct method calls Activity's real code past every shadow, these included.
	 */
	@ForType(Activity.class)
	interface ActivityDialogs {
		@Direct
		void showDialog(int id);

		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
