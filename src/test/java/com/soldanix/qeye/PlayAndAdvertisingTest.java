/*
 * Robolectric tests of PlayFileActivity and of the advertisement that MainActivity starts. The
 * player is built from an intent carrying a fixed file path. Completion and errors are driven by
 * calling the VideoView shadow's listeners directly, and each resulting dialog is answered through
 * its buttons. The advertisement test pulls AdvertisingActivity's intent from the activities
 * MainActivity started, builds it, and checks that it finishes itself between 2.8 and 3.1 s.
 */
package com.soldanix.qeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.VideoView;

import com.soldanix.camera.CameraStandIn;
import com.soldanix.qeye.ui.AdvertisingActivity;
import com.soldanix.qeye.ui.MainActivity;
import com.soldanix.qeye.ui.PlayFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowVideoView;

/** PlayFileActivity's playback and dialogs; the advertisement over the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayAndAdvertisingTest {
	private static final String FILE = Config.FILE_DIR + "MOV_2612121530.MP4";
	private CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		// Frames only as the clock runs: Robolectric would run the clock on 15 ms for each frame of
		// an endless animation (the live view's loading spinner) whenever the looper idles.
		ShadowChoreographer.setPaused(true);
		// The camera and Wi-Fi are needed only because the advertisement test launches
		// MainActivity.
		camera = AppHost.startCamera(null);
		AppHost.connectWifi(AppHost.SSID, AppHost.NET_ID);
	}

	@After
	public void tearDown() {
		// Frames run normally again for any later test in the same JVM.
		ShadowChoreographer.setPaused(false);
		AppHost.stop(camera);
	}

	private static PlayFileActivity play() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayFileActivity.class)
				.putExtra(PlayFileActivity.FILE_PATH, FILE);
		// setup() runs create, start and resume, so the VideoView is already started when this
		// returns.
		return Robolectric.buildActivity(PlayFileActivity.class, intent).setup().get();
	}

	/** Answers the dialog just shown with the given button; returns its message. */
	private static String answer(int button) {
		// The dialog to answer must be the latest one shown, so this is called right after the
		// listener that raises it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		AppHost.run(100);
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void playsFileAndErrorOrCompletionDialogsCloseOrKeepIt() {
		PlayFileActivity player = play();
		VideoView video = player.findViewById(R.id.play_video_view);
		assertEquals("file://" + FILE, shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// ShadowVideoView never plays to the end, so completion is called by hand; cancelling the
		// isback dialog must leave the player open.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(player.getString(R.string.isback), answer(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(player.isFinishing());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(player.isFinishing());

		player = play();
		video = player.findViewById(R.id.play_video_view);
		// The error listener must report the error as handled, and the cannotplay dialog's OK must
		// close the player.
		assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
		assertEquals(player.getString(R.string.cannotplay), answer(DialogInterface.BUTTON_POSITIVE));
		assertTrue(player.isFinishing());
	}

	@Test
	public void advertisingShowsOverMainAndClosesItself() {
		MainActivity main = AppHost.launch();
		Intent next;
		do {
			// Other activities may be started first; getNextStartedActivity returns null once none
			// are left, so a missing advertisement fails with an exception here.
			next = shadowOf((Activity) main).getNextStartedActivity();
		} while (!AdvertisingActivity.class.getName().equals(next.getComponent().getClassName()));
		AdvertisingActivity ad = Robolectric.buildActivity(AdvertisingActivity.class, next).setup().get();
		// After 2.8 s the advertisement is still open, and 0.3 s later it has finished.
		AppHost.run(2800);
		assertFalse(ad.isFinishing());
		AppHost.run(300);
		assertTrue(ad.isFinishing());
	}
}
