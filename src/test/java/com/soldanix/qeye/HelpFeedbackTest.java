/*
 * Tests of the help pages, the phone lines and the feedback screen. Each test launches
 * MainActivity or builds a single page with Robolectric, taps buttons, and reads the intents
 * Robolectric recorded in place of real page starts. The feedback service is seen only through log
 * lines under one tag, so calls to it are checked in ShadowLog. setUp pauses the Choreographer and
 * joins the camera's Wi-Fi. tearDown undoes the pause, stops the camera and resets
 * Constant.FEEDBACK_STATE, a static the feedback tab reads, so it does not carry over into the
 * next test.
 */
package com.soldanix.qeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.soldanix.camera.CameraStandIn;
import com.soldanix.qeye.constant.Constant;
import com.soldanix.qeye.ui.FeedbackActivity;
import com.soldanix.qeye.ui.HelperActivity;
import com.soldanix.qeye.ui.MainActivity;
import com.soldanix.qeye.ui.PhoneHelperActivity;
import com.soldanix.qeye.ui.WeiXinActivity;

import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The help tab and the video menu's pages, the phone lines, and the feedback tab. */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackTest {
	private CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		ShadowChoreographer.setPaused(true); // see PlayAndAdvertisingTest
		camera = AppHost.startCamera(null);
		AppHost.connectWifi(AppHost.SSID, AppHost.NET_ID);
	}

	@After
	public void tearDown() {
		ShadowChoreographer.setPaused(false);
		AppHost.stop(camera);
		Constant.FEEDBACK_STATE = 0;
	}

	private static Intent started(Activity activity, Class<?> page) {
		// This takes the oldest recorded start, so pages must be checked in the order they were
		// asked for.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void helpTabOpensHelpPagePhoneLinesAndPublicAccountPage() {
		MainActivity main = AppHost.launch();
		AppHost.tap(main.findViewById(R.id.main_btn_helper));
		Activity help = AppHost.startTab(main);
		// Starts recorded while the tab opened are dropped, so started() sees only the button's
		// page.
		shadowOf(help).clearNextStartedActivities();
		help.findViewById(R.id.btn_helper).performClick();
		Intent page = started(help, HelperActivity.class);
		HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, page).setup().get();
		WebView web = helper.findViewById(R.id.helper_web_view);
		assertEquals(helper.getString(R.string.helepath), shadowOf(web).getLastLoadedUrl());
		// The progress bar is found as the web view's first child.
		ProgressBar bar = (ProgressBar) web.getChildAt(0);
		// Progress is fed by hand: below 100 the bar shows the value, and at 100 it hides.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());

		help.findViewById(R.id.btn_phone).performClick();
		started(help, PhoneHelperActivity.class);
		help.findViewById(R.id.btn_weixin).performClick();
		page = started(help, WeiXinActivity.class);
		WeiXinActivity weixin = Robolectric.buildActivity(WeiXinActivity.class, page).setup().get();
		weixin.findViewById(R.id.btn_back_click).performClick();
		assertTrue(weixin.isFinishing());
	}

	@Test
	public void videoMenuOpensTheSamePagesThroughHelperDialog() {
		MainActivity main = AppHost.launch();
		// The video tab's activity is taken from MainActivity's LocalActivityManager.
		Activity video = main.getLocalActivityManager().getActivity("video");
		shadowOf((Activity) main).clearNextStartedActivities();
		int[] buttons = {R.id.btn_helper, R.id.btn_phone, R.id.btn_weixin};
		Class<?>[] pages = {HelperActivity.class, PhoneHelperActivity.class, WeiXinActivity.class};
		for (int i = 0; i < 3; i++) {
			// The menu dialog is reopened each round because choosing a page closes it.
			video.findViewById(R.id.btn_menu_click).performClick();
			Dialog menu = ShadowDialog.getLatestDialog();
			assertTrue(menu.isShowing());
			menu.findViewById(buttons[i]).performClick();
			assertFalse(menu.isShowing());
			started(main, pages[i]);
		}
	}

	@Test
	public void phoneLinesAskThenDialTheirSecondNumber() {
		PhoneHelperActivity phone = Robolectric.buildActivity(PhoneHelperActivity.class).setup().get();
		// phone_service_hotline_number_two is the placeholder 00864000000000.
		assertEquals(View.GONE, phone.findViewById(R.id.phone_service_layout).getVisibility());
		// Each row lists the layout tapped, the number the question ends with, and the second
		// number that is actually dialed.
		int[][] rows = {{R.id.phone_after_sales_layout, R.string.phone_service_number, R.string.phone_service_number_two},
				{R.id.phone_sales_layout, R.string.phone_hotline_number, R.string.phone_hotline_number_two}};
		for (int[] row : rows) {
			phone.findViewById(row[0]).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(ask).getMessage().toString().endsWith(phone.getString(row[1])));
			// Nothing is dialed until the question is confirmed.
			assertNull(shadowOf(phone).getNextStartedActivity());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.run(100);
			Intent call = shadowOf(phone).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + phone.getString(row[2]), call.getDataString());
		}
	}

	private static List<ShadowLog.LogItem> feedbackCalls() {
		// Every call into the feedback service is logged under this tag.
		return ShadowLog.getLogsForTag("FeedbackAPI(stand-in)");
	}

	/** Takes away the network FeedbackActivity sees; returns the one it had. */
	private static NetworkInfo dropNetwork(Activity feedback) {
		ConnectivityManager manager = feedback.getSystemService(ConnectivityManager.class);
		NetworkInfo up = manager.getActiveNetworkInfo();
		// With no active network info, the activity treats the phone as offline.
		shadowOf(manager).setActiveNetworkInfo(null);
		return up;
	}

	@Test
	public void feedbackTabOpensServiceOnceNetworkIsThereThenMainGoesBack() {
		MainActivity main = AppHost.launch();
		AppHost.tap(main.findViewById(R.id.main_btn_helper));
		AppHost.startTab(main);
		AppHost.tap(main.findViewById(R.id.main_btn_feedback));
		Activity feedback = AppHost.startTab(main);
		NetworkInfo up = dropNetwork(feedback);
		// Two seconds offline produce no feedback call.
		AppHost.run(2000);
		assertTrue(feedbackCalls().isEmpty());

		shadowOf(feedback.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up);
		// Once the network is back, the service is opened within about a second.
		AppHost.run(1100);
		assertTrue(feedbackCalls().get(feedbackCalls().size() - 1).msg.startsWith("openFeedbackActivity"));
		// A pause and resume of MainActivity after the service opened returns to the helper tab,
		// the one shown before feedback.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		assertEquals("helper", main.getTabHost().getCurrentTabTag());
	}

	/** The feedback tab as MainActivity opens it, with no network. */
	private static FeedbackActivity feedbackTabOffline() {
		// FEEDBACK_STATE 1 marks the tab as opened by MainActivity. The network is dropped before
		// setup so onCreate already finds it offline.
		Constant.FEEDBACK_STATE = 1;
		ActivityController<FeedbackActivity> tab = Robolectric.buildActivity(FeedbackActivity.class);
		dropNetwork(tab.get());
		return tab.setup().get();
	}

	@Test
	public void feedbackGivesUpWithoutNetworkAfterFiveTries() {
		FeedbackActivity feedback = feedbackTabOffline();
		String message = feedback.getString(R.string.login_message);
		AppHost.run(1000);
		// Leaving and coming back starts the tries again, and only one round of them runs.
		new Instrumentation().callActivityOnPause(feedback);
		new Instrumentation().callActivityOnResume(feedback);
		// The give-up toast has not come 4.5 s after the resume but has come by 5.5 s, so the
		// tries count from the resume and not from the first start.
		AppHost.run(4500);
		assertFalse(message.equals(ShadowToast.getTextOfLatestToast()));
		AppHost.run(1000);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// After giving up, the feedback button is hidden and the service was never called.
		assertEquals(View.GONE, feedback.findViewById(R.id.feedback_btn).getVisibility());
		assertTrue(feedbackCalls().isEmpty());
	}

	@Test
	public void feedbackTapOpensServiceWithAppStringsAndStopsWaiting() {
		FeedbackActivity feedback = feedbackTabOffline();
		feedback.findViewById(R.id.feedback_btn).performClick();
		// The second and third logged calls are the UI setup with the app's strings and then the
		// open call.
		String ui = feedbackCalls().get(1).msg;
		assertTrue(ui.contains("pageTitle=" + feedback.getString(R.string.feedback_pageTitle)));
		assertTrue(ui.contains("profileTitle=" + feedback.getString(R.string.feedback_profileUpdateTitle)));
		assertTrue(ui.contains("sendBtnText=" + feedback.getString(R.string.feedback_sendBtnText)));
		assertTrue(feedbackCalls().get(2).msg.startsWith("openFeedbackActivity"));
		// The tap ends the waiting round, so no give-up toast follows even after six seconds.
		AppHost.run(6000);
		assertFalse(feedback.getString(R.string.login_message).equals(ShadowToast.getTextOfLatestToast()));
	}
}
