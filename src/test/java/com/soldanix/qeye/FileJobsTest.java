/*
 * End-to-end tests of the recorded-file screens. Each test writes videos into a temporary card
 * directory served by CameraStandIn, walks MainActivity to the doc tab, opens a list activity and
 * taps its rows. It then checks the list cells, the files under Config's phone directories and the
 * records kept by LxitSerialize. Most effects appear only after AppHost.run or runUntil advances
 * the looper, so a wait follows every tap. setUp starts the camera and joins its Wi-Fi; tearDown
 * stops the camera, halts Retry, clears the saved list and empties the phone directories so tests
 * do not see each other's files.
 */
package com.soldanix.qeye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanix.camera.CameraStandIn;
import com.soldanix.qeye.model.FileCell;
import com.soldanix.qeye.ui.MainActivity;
import com.soldanix.serialize.LxitSerialize;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The recorded files, from the start through the doc tab, against the camera stand-in: lists (0301),
 * thumbnails (0302, decoded by the native library), download (0303), delete (0304), save, share, play.
 * NATIVE graphics: the decoder's RGB565 frame goes through Bitmap.copyPixelsFromBuffer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class FileJobsTest {
	/**
	 * This is the card directory the camera serves; a file written here shows up in the camera's
	 * lists.
	 */
	private CameraStandIn camera;
	private File card;

	@Before
	public void setUp() throws Exception {
		card = Files.createTempDirectory("card").toFile();
		camera = AppHost.startCamera(card);
		AppHost.connectWifi(AppHost.SSID, AppHost.NET_ID);
	}

	@After
	public void tearDown() {
		AppHost.stop(camera);
		// Retry is a process-wide instance; stopping it keeps re-asks from one test running on
		// into the next.
		Retry.instance().stopAll();
		new LxitSerialize().clear();
		for (String dir : new String[] {Config.FILE_DIR, Config.FILE_DIR_SAVE, Config.IMAGES_DIR}) {
			for (File f : new File(dir).listFiles()) {
				f.delete();
			}
		}
	}

	/** A video of random bytes on the camera's card, with its one-frame thumbnail beside it. */
	private byte[] video(String name, int size) throws Exception {
		// Seeding with the size makes the bytes repeatable, so two videos of the same size get
		// identical contents.
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File f = new File(card, name);
		// Parent directories are created for names with a subfolder, such as the emergency videos.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		// The thumbnail sits at the video's path with .MP4 replaced by .h264, copied from a test
		// resource.
		try (InputStream frame = getClass().getResourceAsStream("frame.h264")) {
			Files.copy(frame, new File(f.getPath().replace(".MP4", ".h264")).toPath());
		}
		return data;
	}

	/** From the start to the doc tab, as a user goes: after the stop lock, through the stop-recording dialog. */
	private static Activity openDoc() {
		MainActivity main = AppHost.launch();
		AppHost.run(6000);
		// The doc tab only stops a recording once the stop lock has ended; before that the stop is
		// refused, so the test waits for both flags.
		AppHost.runUntil(10000, () -> Device.instance().getIsRecord() && Device.instance().canStopRecord());
		AppHost.tap(main.findViewById(R.id.main_btn_doc));
		// Tapping doc while recording asks to stop it, and OK confirms.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		return AppHost.startTab(main);
	}

	/** Taps the ordinary or emergency list in DocumentActivity and starts the activity it asks for. */
	private static Activity open(Activity doc, int button) throws Exception {
		doc.findViewById(button).performClick();
		// The click only records the start request. The test builds the named activity itself from
		// that intent, then runs the looper so the first list reply can arrive.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity list = Robolectric.buildActivity(type, intent).setup().get();
		AppHost.run(1000);
		return list;
	}

	private static ListAdapter adapter(Activity list) {
		// The list has header views, so ListView wraps the file adapter in a
		// HeaderViewListAdapter; the cells come from the wrapped adapter.
		return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.doc_listView)).getAdapter()).getWrappedAdapter();
	}

	private static FileCell cell(Activity list, String name) {
		for (int i = 0; i < adapter(list).getCount(); i++) {
			if (((FileCell) adapter(list).getItem(i)).getName().equals(name)) {
				return (FileCell) adapter(list).getItem(i);
			}
		}
		return null;
	}

	/** The row on screen that shows this file. */
	private static View row(Activity list, String name) {
		ListView lv = (ListView) list.findViewById(R.id.doc_listView);
		for (int i = 0; i < adapter(list).getCount(); i++) {
			if (((FileCell) adapter(list).getItem(i)).getName().equals(name)) {
				// Adapter item i is child i + headers - first visible position; for example, with
				// one header and the list at the top, item 2 is child 3. Only rows on screen have
				// a child, and the tall h1200dp screen keeps every test row visible.
				return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
			}
		}
		return null;
	}

	private static void click(Activity list, String name, int button) {
		row(list, name).findViewById(button).performClick();
		AppHost.run(300);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(300);
	}

	/** Taps a choice of the delete dialog on screen. */
	private static void delete(int choice) {
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		AppHost.run(300);
	}

	/** The text of the app's own toast (BaseApplication.showToast). */
	private static String toast() {
		return text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
	}

	/** The row shows the thumbnail frame: its yellow bar, not the default picture. */
	private static boolean showsFrame(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.doc_item_img)).getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// The sample point is 56% across and a fifth down, where the frame's bar lies. Yellow
		// means red and green above 0xc0 and blue below 0x60.
		int pixel = b.getPixel(b.getWidth() * 56 / 100, b.getHeight() / 5);
		return (pixel & 0xff0000) > 0xc00000 && (pixel & 0xff00) > 0xc000 && (pixel & 0xff) < 0x60;
	}

	private static boolean exists(String path) {
		return new File(path).exists();
	}

	/** Retry's count of re-asks, as after MAX_COUNT rounds of 5 s without an answer. */
	private static void setRetryRounds(boolean exhausted) throws Exception {
		Field count = Retry.class.getDeclaredField("sendCount");
		Field max = Retry.class.getDeclaredField("MAX_COUNT");
		count.setAccessible(true);
		max.setAccessible(true);
		// sendCount is set to MAX_COUNT to act as if every round went unanswered, or back to 0 so
		// retries run normally.
		count.setInt(Retry.instance(), exhausted ? max.getInt(Retry.instance()) : 0);
	}

	@Test
	public void listsShowCameraFilesWithSavedDownloadsAndThumbnails() throws Exception {
		video("MOV_2612121530.MP4", 1000);
		video("CLIP.MP4", 1000);
		// This is a download saved on the phone in an earlier session; the camera's card does not
		// hold it.
		FileCell saved = new FileCell();
		saved.setName("MOV_2612111200.MP4");
		saved.setTime("2026.12.11 12:00");
		saved.setState(FileCell.DOC_LOADED);
		new LxitSerialize().addObjectToList(saved);
		Files.write(new File(saved.getFilePath()).toPath(), new byte[1]);
		Files.write(new File(saved.getImgPath()).toPath(), new byte[1]);
		// Twenty-one stray images sit beside the saved one, so the folder is past the limit the
		// next comment names.
		for (int i = 0; i < 21; i++) {
			Files.write(new File(Config.IMAGES_DIR + "old" + i + ".png").toPath(), new byte[1]);
		}

		Activity doc = openDoc();
		// more than 20 images beyond the saved list: DocumentActivity keeps only the saved files' images
		assertArrayEquals(new String[] {"MOV_2612111200.png"}, new File(Config.IMAGES_DIR).list());

		Activity list = open(doc, R.id.doc_ordinary_video);
		// Two files come from the camera and one is the saved download it no longer holds.
		assertEquals(3, adapter(list).getCount());
		// a name too short to carry the time shows none
		assertEquals("", text(row(list, "CLIP.MP4"), R.id.doc_item_time));
		// the saved download the camera no longer holds stays, with a negative id
		assertTrue(cell(list, "MOV_2612111200.MP4").getId() < 0);
		assertTrue(cell(list, "MOV_2612111200.MP4").isFacilityNoFile());
		// The ten digits after the prefix read as year, month, day, hour and minute, two digits
		// each; the date and time fields are split from that.
		View row = row(list, "MOV_2612121530.MP4");
		assertEquals("2026.12.12", text(row, R.id.doc_item_date));
		assertEquals("15:30", text(row, R.id.doc_item_time));
		assertEquals("2026.12.12 15:30", cell(list, "MOV_2612121530.MP4").getTime());
		// the thumbnail is decoded, written under qeye/images and shown in the row
		assertTrue(AppHost.runUntil(5000, () -> showsFrame(row(list, "MOV_2612121530.MP4"))));
		assertTrue(new File(cell(list, "MOV_2612121530.MP4").getImgPath()).length() > 0);

		// polling has stopped with the first files; pull to refresh asks again
		video("MOV_2612121645.MP4", 1000);
		AppHost.run(1500);
		assertEquals(3, adapter(list).getCount());
		ListView lv = (ListView) list.findViewById(R.id.doc_listView);
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			// A synthetic drag goes down at y 0, then moves and lifts at y 600, far enough to set
			// off the refresh.
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, i == 0 ? 0 : 600, 0));
		}
		assertTrue(AppHost.runUntil(3000, () -> cell(list, "MOV_2612121645.MP4") != null));

		list.onBackPressed();
		assertTrue(list.isFinishing());
		// the emergency list shows only emergency files, and polls while it has none
		Activity emergency = open(doc, R.id.doc_emergency_video);
		assertEquals(0, adapter(emergency).getCount());
		// A file under the card's emergency folder belongs only to the emergency list.
		video("emergency/EMR_2612131705.MP4", 1000);
		assertTrue(AppHost.runUntil(3000, () -> adapter(emergency).getCount() == 1));
		assertTrue(cell(emergency, "EMR_2612131705.MP4").isReadOnly());
		assertEquals("17:05", text(row(emergency, "EMR_2612131705.MP4"), R.id.doc_item_time));
		// downloaded, it still can't be deleted
		click(emergency, "EMR_2612131705.MP4", R.id.doc_item_download);
		assertTrue(AppHost.runUntil(3000, () -> cell(emergency, "EMR_2612131705.MP4").getState() == FileCell.DOC_LOADED));
		assertEquals(View.GONE, row(emergency, "EMR_2612131705.MP4").findViewById(R.id.doc_item_del).getVisibility());
	}

	@Test
	public void listsToastTheCardState() throws Exception {
		Activity doc = openDoc();
		// Card states 1 to 4 map in order onto these messages through texts[state - 1]; for
		// example, state 3 gives invalidsd.
		int[] texts = {R.string.nosd, R.string.errorsd, R.string.invalidsd, R.string.sdformatinging};
		for (int state = 1; state <= 4; state++) {
			Integer value = state;
			camera.setCardState(state);
			// The test waits until the app has polled the new card state, because the list toasts
			// that state when it opens.
			assertTrue(AppHost.runUntil(6000, () -> value.equals(Device.instance().getStateValue("STATE_SDCARD"))));
			Activity list = open(doc, R.id.doc_ordinary_video);
			assertEquals(doc.getString(texts[state - 1]), toast());
			// Going back to the doc tab lets the next round open a fresh list.
			list.onBackPressed();
		}
	}

	@Test
	public void downloadResumesShowsProgressCancelsFailsAndArrivesWhole() throws Exception {
		String name = "MOV_2612121530.MP4";
		// The video is three chunks long, so one chunk on the phone leaves a partial download to
		// resume.
		byte[] data = video(name, 3 * Config.BUFFER_SIZE);
		video("MOV_2612121645.MP4", 1000);
		// the first chunk is already on the phone
		Files.write(new File(Config.FILE_DIR + name).toPath(), Arrays.copyOf(data, Config.BUFFER_SIZE));
		Activity doc = openDoc();
		Activity list = open(doc, R.id.doc_ordinary_video);

		// the camera busy (its lock held): the download waits on its first chunk
		synchronized (camera) {
			click(list, name, R.id.doc_item_download);
			assertEquals(FileCell.DOC_LOADING, cell(list, name).getState());
			// Resuming from the one-chunk partial file, the cell asks for chunk index 1, not 0.
			assertEquals(1, cell(list, name).getIndex());
			assertEquals(View.VISIBLE, row(list, name).findViewById(R.id.doc_item_download_progress).getVisibility());
			assertEquals(" 0M/1M", text(row(list, name), R.id.doc_item_download_progress));
			// While a download runs, delete on another row is refused with a toast.
			click(list, "MOV_2612121645.MP4", R.id.doc_item_del);
			assertEquals(list.getString(R.string.delecte_download), toast());

			// A second tap on the downloading row asks to cancel; OK resets the cell and clears
			// the device's downloading flag.
			click(list, name, R.id.doc_item_download);
			ok(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(FileCell.DOC_NONE, cell(list, name).getState());
			assertFalse(Device.instance().isOnDownloadFile());

			click(list, name, R.id.doc_item_download);
			// With Retry at its limit, the chunk request that never gets an answer gives up and
			// the cell goes back to DOC_NONE.
			setRetryRounds(true);
			assertTrue(AppHost.runUntil(6000, () -> cell(list, name).getState() == FileCell.DOC_NONE));
			setRetryRounds(false);
			assertFalse(Device.instance().isOnDownloadFile());

			click(list, name, R.id.doc_item_download);
			// Back during a download asks before leaving; confirming cancels the download and
			// finishes the list.
			list.onBackPressed();
			AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(list.getString(R.string.sureleave), shadowOf(leave).getMessage().toString());
			ok(leave);
			assertTrue(AppHost.runUntil(1000, () -> !Device.instance().isOnDownloadFile()));
			assertTrue(list.isFinishing());
		}

		// Outside the lock the camera answers, so the resumed download completes and must match
		// the card's bytes exactly.
		Activity again = open(doc, R.id.doc_ordinary_video);
		click(again, name, R.id.doc_item_download);
		assertTrue(AppHost.runUntil(5000, () -> cell(again, name).getState() == FileCell.DOC_LOADED));
		assertTrue(AppHost.runUntil(3000, () -> new File(Config.FILE_DIR + name).length() == data.length));
		assertArrayEquals(data, Files.readAllBytes(new File(Config.FILE_DIR + name).toPath()));
		// The finished download is kept as the first record in LxitSerialize's list.
		assertEquals(name, ((FileCell) new LxitSerialize().getObjList().get(0)).getName());
	}

	@Test
	public void deleteFromCameraPhoneOrBoth() throws Exception {
		String[] names = {"MOV_2612121500.MP4", "MOV_2612121600.MP4", "MOV_2612121700.MP4", "MOV_2612121800.MP4"};
		for (String name : names) {
			video(name, 1000);
		}
		Activity list = open(openDoc(), R.id.doc_ordinary_video);
		// Only the last three are downloaded, so names[0] exists only on the camera.
		for (int i = 1; i < 4; i++) {
			click(list, names[i], R.id.doc_item_download);
		}
		// Each finished download adds one saved record, so three records mean all three are done.
		assertTrue(AppHost.runUntil(5000, () -> new LxitSerialize().getObjList().size() == 3));

		// on the camera only
		click(list, names[0], R.id.doc_item_del);
		delete(R.id.delete_online_video);
		assertTrue(AppHost.runUntil(2000, () -> cell(list, names[0]) == null));
		assertFalse(new File(card, names[0]).exists());
		// downloaded: from the phone
		click(list, names[1], R.id.doc_item_del);
		delete(R.id.delete_local_video);
		assertFalse(exists(Config.FILE_DIR + names[1]));
		assertTrue(new File(card, names[1]).exists());
		// from both
		click(list, names[2], R.id.doc_item_del);
		delete(R.id.delete_local_online_video);
		assertTrue(AppHost.runUntil(2000, () -> cell(list, names[2]) == null));
		assertFalse(exists(Config.FILE_DIR + names[2]));
		assertFalse(new File(card, names[2]).exists());
		// from the camera: the downloaded copy stays with a negative id, then goes from the phone
		click(list, names[3], R.id.doc_item_del);
		delete(R.id.delete_online_video);
		assertTrue(AppHost.runUntil(2000, () -> cell(list, names[3]).getId() < 0));
		assertFalse(new File(card, names[3]).exists());
		assertTrue(exists(Config.FILE_DIR + names[3]));
		// The camera copy is gone, so the camera choice now removes the phone copy and the cell.
		click(list, names[3], R.id.doc_item_del);
		delete(R.id.delete_online_video);
		assertNull(cell(list, names[3]));
		assertFalse(exists(Config.FILE_DIR + names[3]));
		// Every record is gone: names[1] went by the phone delete, names[2] by both, and names[3]
		// by this last step.
		assertEquals(0, new LxitSerialize().getObjList().size());
	}

	@Test
	public void saveShareAndPlayADownloadedFile() throws Exception {
		String name = "MOV_2612121600.MP4";
		byte[] data = video(name, 1000);
		video("MOV_2612121500.MP4", 1000);
		Activity list = open(openDoc(), R.id.doc_ordinary_video);
		// Playing a file that has not been downloaded only warns.
		click(list, "MOV_2612121500.MP4", R.id.doc_play_img);
		assertEquals(list.getString(R.string.playwarn), toast());

		click(list, name, R.id.doc_item_download);
		assertTrue(AppHost.runUntil(3000, () -> cell(list, name).getState() == FileCell.DOC_LOADED));
		File phone = new File(Config.FILE_DIR + name);
		click(list, name, R.id.doc_play_img);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals("file://" + phone.getPath(), play.getDataString());
		// the player raised the music; started for a result, its end is heard and the music muted again
		AudioManager audio = (AudioManager) list.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
		// A non-negative request code shows the player was started for a result, which is how its
		// end reaches the list.
		assertTrue(shadowOf(list).getNextStartedActivityForResult().requestCode >= 0);
		shadowOf(list).receiveResult(play, Activity.RESULT_CANCELED, null);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		click(list, name, R.id.doc_item_share);
		// The started intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(phone), share.getParcelableExtra(Intent.EXTRA_STREAM));

		click(list, name, R.id.doc_item_save);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// The save may take several looper turns, so its success toast is awaited rather than read
		// at once.
		assertTrue(AppHost.runUntil(3000, () -> list.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast())));
		// The saved copy in FILE_DIR_SAVE must hold the camera file's bytes.
		assertArrayEquals(data, Files.readAllBytes(new File(Config.FILE_DIR_SAVE + name).toPath()));
		// Saving the same file a second time is refused with the_saved.
		click(list, name, R.id.doc_item_save);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(list.getString(R.string.the_saved), ShadowToast.getTextOfLatestToast());
	}
}
