/*
 * Lists emergency recordings on the phone and lets the user download, play, share, save or delete
 * them. onCreate fills fileItems from the LxitSerialize store, keeping only read-only cells.
 * onResume registers listeners on the Device singleton, queries the device and starts a Handler
 * loop that asks again every 500 ms until a non-empty file list arrives. Device state callbacks
 * change the FileCell states in fileItems and then refresh the adapter. Device calls that may
 * block run on short-lived threads. leftOnPurpose tells onPause whether to return the device to
 * the video screen and restart recording.
 */
package com.soldanix.qeye.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldanix.base.ui.BaseActivity;
import com.soldanix.base.ui.BaseApplication;
import com.soldanix.base.util.FileOperations;
import com.soldanix.base.util.UtilFile;
import com.soldanix.datacenter.ThreadQueue;
import com.soldanix.qeye.Config;
import com.soldanix.qeye.Device;
import com.soldanix.qeye.DeviceListenerInterface;
import com.soldanix.qeye.Dialog.CustomProgressDialog;
import com.soldanix.qeye.Dialog.DeleteDialog;
import com.soldanix.qeye.Dialog.DeleteOnlineVideoDialog;
import com.soldanix.qeye.Dialog.HelperDialog;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.Preferences;
import com.soldanix.qeye.R;
import com.soldanix.qeye.adapter.DocAdapter;
import com.soldanix.qeye.commandlib.CmdMsg;
import com.soldanix.qeye.model.FileCell;
import com.soldanix.qeye.model.FileCellList;
import com.soldanix.qeye.net.SystemStatusManager;
import com.soldanix.qeye.view.MyListView;
import com.soldanix.serialize.LxitSerialize;
import com.soldanix.statemachine.StateMachineListenerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EmergencyFileActivity extends BaseActivity {
	private ImageView backImg;
	private ImageView menuImg;

	/**
	 * Persistent store of FileCell objects: read with getObjList, written with updateObject,
	 * pruned with removeObjForList.
	 */
	private LxitSerialize serialize;
	private boolean isEmpty;
	private final int D_DELETE = 0;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; this one and D_SAVE_VIDEO are the
	 * ones handled there.
	 */
	private final int D_CANCEL_DOWNLOAD = 1;
	private final int D_SAVE_VIDEO = 2;
	/**
	 * The what-code of the polling message; RE_QUERY_TIME is its delay in milliseconds.
	 */
	private final int H_QUERY_FILE_LIST = 0;
	private final int RE_QUERY_TIME = 500;

	/**
	 * Set true when the user or an emergency-record state closes the screen, and reset on each
	 * resume. onPause runs after the current callback returns, so setting it just after finish()
	 * still takes effect.
	 */
	private boolean leftOnPurpose = false;
	private DocAdapter docAdapter;
	private CustomProgressDialog loading;

	/**
	 * Backing list of docAdapter; the row positions stored in view tags index into it.
	 */
	FileCellList<FileCell> fileItems;

	/**
	 * Row of the last button click. The dialog callbacks read it when the user confirms, so they
	 * act on whichever row was clicked most recently.
	 */
	private int itemIndex;
	private MyListView listView;

	/**
	 * Each of these Runnables is started on a new Thread, so the Device call does not run on the
	 * UI thread.
	 */
	Runnable queryFileListTask = new Runnable() {
		@Override
		public void run() {
			Device.instance().queryFileList();
		}
	};

	Runnable reQueryFileListTask = new Runnable() {
		@Override
		public void run() {
			Device.instance().reQueryFileList();
		}
	};

	Runnable stopDownloadFileTask = new Runnable() {
		@Override
		public void run() {
			Device.instance().stopDownload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.activity_doc);
		loading = CustomProgressDialog.show(this, false, "");// 进度指示器
		fileItems = new FileCellList<FileCell>();

		serialize = new LxitSerialize();
		// The raw (List) cast lets the stored objects be treated as FileCells. Only read-only
		// cells are kept for this screen.
		List<FileCell> fileCellList = (List<FileCell>) (List) serialize.getObjList();
		List<FileCell> emergencyFileList = new ArrayList<FileCell>();
		if (fileCellList.size() > 0) {
			for (FileCell fileCell : fileCellList) {
				if (fileCell.isReadOnly()) {
					emergencyFileList.add(fileCell);
				}
			}
		}
		// Seeding from the store lets downloaded files appear before the device has answered.
		if (emergencyFileList.size() > 0) {
			fileItems.addFileAll(emergencyFileList);
		}

		// Must run after fileItems exists, because the adapter is built on that list.
		initView();
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.btn_back_click);
		menuImg = (ImageView) findViewById(R.id.btn_menu_click);
		listView = (MyListView) findViewById(R.id.doc_listView);

		// The screen width in pixels is handed to DocAdapter for its row layout.
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		docAdapter = new DocAdapter(this, fileItems,
				mDisplayMetrics.widthPixels);
		docAdapter.setOnItemButtonClickListener(onItemButtonClickListener);
		listView.setAdapter(docAdapter);

		listView.setOnRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Message 1 triggers an immediate query and ends the pull-to-refresh animation one
				// second later.
				handler.sendEmptyMessage(1);
			}
		});
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a download runs, leaving goes through a confirmation dialog instead of
				// closing at once.
				if (Device.instance().isOnDownloadFile()) {
					returnDialog();
				} else {
					finish();
					leftOnPurpose = true;
				}
			}
		});
		menuImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelperDialog();
			}
		});
	}

	private void popupHelperDialog() {
		HelperDialog helperDialog = new HelperDialog(this);
		helperDialog.builder();
		helperDialog.initView();
		helperDialog.setCancelable(true);
		helperDialog.show();
	}

	/* listview Item点击事件 */
	private DocAdapter.OnItemButtonClickListener onItemButtonClickListener = new DocAdapter.OnItemButtonClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// The tag holds the row position. It is also saved in itemIndex for the
			// cancel-download and save dialogs.
			itemIndex = (Integer) v.getTag();
			final FileCell file = fileItems.get(itemIndex);
			if (v.getId() == R.id.doc_item_del) {
				// No deletion of any kind is allowed while a download is in progress.
				if (Device.instance().isOnDownloadFile()) {
					((BaseApplication) getApplication())
							.showToast(""
									+ getResources().getText(
											R.string.delecte_download));
					return;
				}
				// All three branches open the same phone-side delete dialog, so here the choice
				// does not depend on device presence or download state.
				if (file.isFacilityNoFile() && file.getState() == FileCell.DOC_LOADED) { //无法访问 和 下载完成
					createDeletePhoneVideoDialog(file);
				} else if (!file.isFacilityNoFile()
						&& file.getState() != FileCell.DOC_LOADED) { //可访问 和 未下载完成
					createDeletePhoneVideoDialog(file);
				} else {
					createDeletePhoneVideoDialog(file);
				}
			}
			if (v.getId() == R.id.doc_play_img) {
				// Only fully downloaded files can be played; any other state shows a warning
				// toast.
				if (file.getState() == FileCell.DOC_LOADED) {
					String path = file.getFilePath();
					openVideo(path);
				} else {
					((BaseApplication) getApplication())
							.showToast(""
									+ getResources().getText(R.string.playwarn));
				}
			}
			if (v.getId() == R.id.doc_item_download) {
				// A loading file asks whether to cancel, and a file not yet downloaded starts a
				// download thread. A loaded file does nothing here.
				if (file.getState() == FileCell.DOC_LOADING) {
					showDialog(D_CANCEL_DOWNLOAD);
				} else if (file.getState() == FileCell.DOC_NONE) {
					DownloadTask task = new DownloadTask(file);
					task.start();
				}
			}
			if (v.getId() == R.id.doc_item_share && file.getState() == FileCell.DOC_LOADED) {
				String path = file.getFilePath();
				shareBySystem(path);
			}
			if (v.getId() == R.id.doc_item_save && file.getState() == FileCell.DOC_LOADED) {
				// showDialog builds this dialog once and then reuses it. It still acts on the
				// current row because its callback reads itemIndex when clicked.
				showDialog(D_SAVE_VIDEO);
			}

		}
	};

	private void setTranslucentStatus() {
		// The translucent status flag needs KitKat or later; the tint manager is set up on every
		// version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
		}
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// After returning from any activity started for a result, such as the player opened by
		// openVideo, the music stream is set to 0.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}

	public void openVideo(String path) {
		Preferences preferences = new Preferences();
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// A stored volume of 0 is treated as unset and replaced with 100 before the player starts.
		int oldVolume = preferences.getInt("VOLUME", 0);
		if (oldVolume == 0) {
			oldVolume = 100;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.parse("file://" + path);
		intent.setDataAndType(uri, "video/mp4");
		// Started for a result so that onActivityResult runs, and mutes the stream again, when the
		// player returns.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onResume() {
		// The screen stays on while this list is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		leftOnPurpose = false;

		// Tells the device that this screen is now active. onConnectedListener sends this again
		// after a reconnect.
		Device.instance().setActivity(R.id.main_btn_doc);
		Device.instance().setHaveToRecord(true);
		Device.instance().setOnConnectedListener(onConnectedListener);
		// Queries at once only when no download is running and the network is connected. The
		// polling message follows 500 ms later either way.
		if (!Device.instance().isOnDownloadFile()
				&& Device.instance().isNetConnected())
			new Thread(queryFileListTask).start();
		handler.sendEmptyMessageDelayed(H_QUERY_FILE_LIST, RE_QUERY_TIME);

		// Listeners are added on every resume and removed only in onDestroy.
		addListener();

		super.onResume();
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onResume();

	}

	/* Listener */
	private void addListener() {
		Device.instance().addListener("STATE_DOWNLOAD_FILE_FAIL",
				deviceFileListener);
		Device.instance().addListener("STATE_START_DOWNLOAD_FILE",
				deviceFileListener);
		Device.instance().addListener("STATE_DOWNLOAD_FILE_SUCCESS",
				deviceFileListener);
		Device.instance().addListener("STATE_STOP_DOWNLOAD_FILE",
				deviceFileListener);
		Device.instance().addListener("STATE_DELECTE_FLIE", deviceFileListener);

		// Set on the Device singleton before the file-list listener is registered.
		Device.instance().showEmergencyList = true;

		Device.instance().addListener("STATE_GET_FILE_LIST", deviceFileListener);
		Device.instance().addListener("STATE_CUR_ACTIVITY", deviceFileListener);
		Device.instance().setOnDeviceListener(onDeviceListener);
		Device.instance().addListener("STATE_FACILITY_RECORD",
				urgentStateListener);
	}

	// 连接成功监听
	private Device.OnConnectedListener onConnectedListener = new Device.OnConnectedListener() {
		@Override
		public void onConnected() {
			System.out
					.println("aaaaaaaaaaa-----------连接成功回调，发送界面切换命令");
			// After a reconnect the device is told again which screen is showing.
			Device.instance().setActivity(R.id.main_btn_doc);
		}
	};

	private Device.OnDeviceListener onDeviceListener = new Device.OnDeviceListener() {
		@Override
		public void getSsidAndPassword(String ssid, String password) {
			SharedPreferences preferences = getSharedPreferences("SSID_PWD",
					Context.MODE_PRIVATE);
			preferences.edit().putString("ssid", ssid).commit();

			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> wifiList = wifiManager
					.getConfiguredNetworks();
			if (wifiList != null)
			for (WifiConfiguration wifi : wifiList) {
				// WifiConfiguration.SSID holds a quoted name, so ssid is wrapped in double quotes
				// before comparing. If several saved networks match, the last one's id ends up in
				// netID.
				if (("\"" + ssid + "\"").equals(wifi.SSID)) {
					OwlEye owlEye = OwlEye.getInstance();
					owlEye.netID = wifi.networkId;
				}
			}

		}
	};

	// 设备录像状态监听
	private StateMachineListenerInterface urgentStateListener = new StateMachineListenerInterface() {
		@Override
		public void onStateMachineChanged(String name, Object value) {
			// An emergency recording state closes the screen and marks the exit as
			// deliberate so onPause does not switch back to video and restart recording.
			if (CmdMsg.RECORDING_EMERGENCY == (Integer) value) {
				finish();
				leftOnPurpose = true;
			}
		}
	};

	private DeviceListenerInterface deviceFileListener = new DeviceListenerInterface() {
		@Override
		public void onStateMachineChanged(String field, Object value) {
			if (field.equals("STATE_CUR_ACTIVITY")) {
				// Any other screen id reported for STATE_CUR_ACTIVITY clears the pending
				// ThreadQueue work.
				if (R.id.main_btn_doc != (Integer) value) {
					ThreadQueue.instance().removeAll();
				}
			}
			if (field.equals("STATE_DOWNLOAD_FILE_FAIL")) {
				// The failure event is not matched to an id here, so every loading cell goes back
				// to not downloaded.
				for (int i = 0; i < fileItems.size(); i++) {
					FileCell doc = fileItems.get(i);
					if (doc.getState() == FileCell.DOC_LOADING) {
						doc.setState(FileCell.DOC_NONE);
					}
				}
			} else if (field.equals("STATE_START_DOWNLOAD_FILE")) {
				// The value is a device file id; -1 means no row has it.
				int index = getDocIndexById((Integer) value);
				if (index < 0) {
					return;
				}
				fileItems.get(index).setState(FileCell.DOC_LOADING);
			} else if (field.equals("STATE_DOWNLOAD_FILE_SUCCESS")) {
				int index = getDocIndexById((Integer) value);
				if (index < 0) {
					return;
				}
				FileCell fc = fileItems.get(index);
				fc.setState(FileCell.DOC_LOADED);
				// The store is updated only on success, so a downloaded state survives a restart
				// but a partial one does not.
				serialize.updateObject(fc);
			} else if (field.equals("STATE_STOP_DOWNLOAD_FILE")) {
				int index = getDocIndexById((Integer) value);
				if (index < 0) {
					return;
				}
				fileItems.get(index).setState(FileCell.DOC_NONE);
			} else if (field.equals("STATE_DELECTE_FLIE")) {
				int index = getDocIndexById((Integer) value);
				if (index < 0) {
					return;
				}
				FileCell doc = fileItems.get(index);
				// A downloaded file that the device deletes stays on the phone. It is marked as
				// missing from the device and given a random id of -10 or less, so later events
				// carrying the old id no longer match it.
				if (doc.getState() == FileCell.DOC_LOADED) { //下载完成
					doc.setFacilityNoFile(true);
					doc.setId(randomNegativeId());
					serialize.updateObject(doc);
				} else { // 在线
					// A file never downloaded has nothing on the phone but its thumbnail, so the
					// thumbnail is deleted and the row removed.
					String imagePath = doc.getImgPath();
					UtilFile.deleteFile(imagePath);
					fileItems.remove(index);
				}
			} else if (field.equals("STATE_GET_FILE_LIST")) {
				List<FileCell> list = (List<FileCell>) value;
				// A non-empty reply ends the polling loop; an empty reply lets it continue.
				if (list.size() > 0) {
					handler.removeMessages(H_QUERY_FILE_LIST);
				}

				List<FileCell> fileCellList = (List<FileCell>) (List) serialize.getObjList();
				List<FileCell> emergencyFileList = new ArrayList<FileCell>();
				if (fileCellList.size() > 0) {
					for (FileCell fileCell : fileCellList) {
						if (fileCell.isReadOnly()) {
							emergencyFileList.add(fileCell);
						}
					}
				}
				// The list is rebuilt from stored read-only cells before merging. Rows that were
				// only in memory, such as device files shown as loading, are replaced by the fresh
				// objects in list.
				fileItems.clear();
				if (emergencyFileList.size() > 0) {
					fileItems.addFileAll(emergencyFileList);
				}

				updateFileList(list);
			}
			// Runs for every field that did not return early above; those leave the view
			// unrefreshed.
			docAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Created on the UI thread, so it handles its messages on the main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case H_QUERY_FILE_LIST:
				// The poll asks again only when idle and connected, but it always reschedules
				// itself. It stops only when removeMessages is called, on a non-empty reply or in
				// onPause.
				if (!Device.instance().isOnDownloadFile()
						&& Device.instance().isNetConnected())
					new Thread(reQueryFileListTask).start();
				System.out
						.println("aaaaaaaaaaaaaaaaaaaaaaaaaaa-------------qingqiuwenjianliebiao ");
				sendEmptyMessageDelayed(H_QUERY_FILE_LIST, RE_QUERY_TIME);
				break;
			case 3:
				// arg1 is the row index. The file is copied by name from FILE_DIR to FILE_DIR_SAVE
				// on a new thread.
				int videoPosition = msg.arg1;
				final String strPathOld = Config.FILE_DIR
						+ fileItems.get(videoPosition).getName();
				final String strPathNew = Config.FILE_DIR_SAVE
						+ fileItems.get(videoPosition).getName();
				// The completion message is posted to fire 6 s later, whatever the copy thread
				// does.
				sendEmptyMessageDelayed(2, 6000);
				new Thread() {
					@Override
					public void run() {
						super.run();
						FileOperations.copyFile(strPathOld, strPathNew,
								handler, EmergencyFileActivity.this);
					}
				}.start();
				break;
			case 2:
				// Drops any further queued message 2, so the progress hide and success toast
				// happen once even if more than one was queued.
				removeMessages(2);
				loading.hide();
				Toast.makeText(EmergencyFileActivity.this,
						"" + getResources().getText(R.string.save_success),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Triggers an immediate poll. The refresh header is closed one second later on a
				// separate Handler.
				sendEmptyMessage(H_QUERY_FILE_LIST);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1000);
				break;
			}
		}

	};

	/**
	 * Merges a device file list into fileItems by file name. Example: the rows are A (loaded) and
	 * B (not downloaded), and list holds B and C. A is missing from list but loaded, so it stays,
	 * marked missing from the device with a negative id, and is stored. B takes the device id and
	 * is marked present. C is new and appended, giving A, B, C.
	 */
	public void updateFileList(List<FileCell> list) {
		if (list.size() == 0 && isEmpty) {
			return;
		} else if (list.size() == 0) {
			isEmpty = true;
		}
		isEmpty = false;

		List<FileCell> oldList = new ArrayList<FileCell>();
		for (int i = 0; i < fileItems.size(); i++) {
			FileCell oldFile = fileItems.get(i);
			boolean have = false;
			for (int j = 0; j < list.size(); j++) {
				FileCell newfile = list.get(j);
				if (oldFile.getName().equals(newfile.getName())) {
					oldFile.setId(newfile.getId());
					oldFile.setFacilityNoFile(false);
					have = true;
					break;
				}
			}
			if (!have) {
				// Files that are missing from the device and not downloaded are dropped. Those
				// that are not in the DOC_NONE state are also removed from the store.
				if (oldFile.getState() == FileCell.DOC_LOADED) { // 已下载的文件保留在手机上
					oldFile.setFacilityNoFile(true);
					oldFile.setId(randomNegativeId());
					serialize.updateObject(oldFile);
				} else {
					oldList.add(oldFile);
					if (oldFile.getState() != FileCell.DOC_NONE) {
						serialize.removeObjForList(oldFile);
					}
				}
			}
		}
		// Removal happens after the scan, so the index loop above never sees the list shift.
		for (int i = 0; i < oldList.size(); i++) {
			fileItems.remove(oldList.get(i));
		}
		List<FileCell> newList = new ArrayList<FileCell>();
		// Only names not already in the trimmed fileItems are appended, so an existing row keeps
		// its local state.
		for (int i = 0; i < list.size(); i++) {
			FileCell newfile = list.get(i);
			boolean isHave = false;
			for (int j = 0; j < fileItems.size(); j++) {
				FileCell oldfile = fileItems.get(j);
				if (newfile.getName().equals(oldfile.getName())) {
					isHave = true;
					break;
				}
			}
			if (!isHave) {
				newList.add(newfile);
			}
		}
		fileItems.addFileAll(newList);
	}

	/**
	 * Linear scan that keeps the last matching row, or -1 when no row has fileId.
	 */
	public int getDocIndexById(int fileId) {
		int index = -1;
		for (int i = 0; i < fileItems.size(); i++) {
			FileCell doc = fileItems.get(i);
			int id = doc.getId();
			if (id == fileId) {
				index = i;
			}
		}
		return index;
	}

	private void createSaveVideoDialog(final String[] items, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Item 0 runs the same save steps as the D_SAVE_VIDEO dialog, but for the row given by
		// position.
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					String strPathOld = Config.FILE_DIR
							+ fileItems.get(position).getName();
					String strPathNew = Config.FILE_DIR_SAVE
							+ fileItems.get(position).getName();
					File strPathFile = new File(strPathNew);
					File saveDir = new File(Config.FILE_DIR_SAVE);
					if (!saveDir.exists()) {
						saveDir.mkdirs();
					} else {
						// A writable non-directory sitting at the save path is deleted and
						// recreated as a directory.
						if (!saveDir.isDirectory() && saveDir.canWrite()) {
							saveDir.delete();
							saveDir.mkdirs();
						}
					}
					// If the target file already exists, a "saved" toast is shown and no copy
					// starts.
					if (!strPathFile.exists()) {
						loading.show();
						Message message = new Message();
						message.what = 3;
						message.arg1 = position;
						handler.sendMessage(message);
					} else {
						Toast.makeText(
								EmergencyFileActivity.this,
								""
										+ getResources().getText(
												R.string.the_saved),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		});
		builder.show();
	}

	private void shareBySystem(String path) {
		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
		startActivity(Intent.createChooser(intent, "Share"));
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, final Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case D_CANCEL_DOWNLOAD:
			AlertDialog.Builder downloadBuilder = new AlertDialog.Builder(this);
			downloadBuilder.setTitle(""
					+ getResources().getText(R.string.prompt));
			downloadBuilder.setMessage(""
					+ getResources().getText(R.string.surecancel));
			downloadBuilder.setPositiveButton(
					"" + getResources().getText(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							FileCell doc = fileItems.get(itemIndex);
							// Stops the download of the row clicked last, using that row's current
							// device id.
							Device.instance().stopDownloadFile(doc.getId());
						}
					});
			downloadBuilder.setNegativeButton(
					"" + getResources().getText(R.string.cancel), null);
			dialog = downloadBuilder.create();
			break;
		case D_SAVE_VIDEO:
			AlertDialog.Builder saveVideoBuilder = new AlertDialog.Builder(this);
			saveVideoBuilder.setTitle(""
					+ getResources().getText(R.string.prompt));
			saveVideoBuilder.setMessage(""
					+ getResources().getText(R.string.dialog_savevideo));
			saveVideoBuilder.setPositiveButton(
					"" + getResources().getText(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							String strPathOld = Config.FILE_DIR
									+ fileItems.get(itemIndex).getName();
							String strPathNew = Config.FILE_DIR_SAVE
									+ fileItems.get(itemIndex).getName();
							File strPathFile = new File(strPathNew);
							File saveDir = new File(Config.FILE_DIR_SAVE);
							if (!saveDir.exists()) {
								saveDir.mkdirs();
							} else {
								if (!saveDir.isDirectory()
										&& saveDir.canWrite()) {
									saveDir.delete();
									saveDir.mkdirs();
								}
							}
							// Message 3 carries the row in arg1. The handler starts the copy and,
							// 6 s later, the completion toast.
							if (!strPathFile.exists()) {
								loading.show();
								Message message = new Message();
								message.what = 3;
								message.arg1 = itemIndex;
								handler.sendMessage(message);
							} else {
								Toast.makeText(
										EmergencyFileActivity.this,
										""
												+ getResources().getText(
														R.string.the_saved),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			saveVideoBuilder.setNegativeButton(
					"" + getResources().getText(R.string.cancel), null);
			dialog = saveVideoBuilder.create();

			break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {

		// Polling stops while the screen is not in front; onResume starts it again.
		handler.removeMessages(H_QUERY_FILE_LIST);

		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onPause();
		// Cleared so that a reconnect while away does not send this screen's id again.
		Device.instance().setOnConnectedListener(null);
		super.onPause();
		// Leaving without a download running and without leftOnPurpose, for example by switching
		// apps, puts the device back on the video screen and restarts recording.
		if (!Device.instance().isOnDownloadFile() && !leftOnPurpose) {
			Device.instance().setActivity(R.id.main_btn_video);
			Device.instance().startRecord();
		}
	}

	@Override
	protected void onStop() {
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The listeners added on each resume hold this screen; Device keeps them until removed.
		Device.instance().removeListener(deviceFileListener);
		Device.instance().removeListener(urgentStateListener);
		// Dismissed here so the progress dialog does not outlive the activity's window.
		loading.dismiss();
		super.onDestroy();
	}

	// dialog点击事件
	private void createDeleteDialog(final FileCell file) {

		final DeleteDialog deleteDialog = new DeleteDialog(this,
				R.style.FullHeightDialog);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		Window dialogWindow = deleteDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// Integer division truncates before each multiply. On a 1080x1920 screen: y = 192*3 = 576,
		// width = 98*10 = 980, height = 43*16 = 688.
		lp.y = screenHeight / 10 * 3;
		dialogWindow.setAttributes(lp);
		deleteDialog.getWindow().setLayout((screenWidth / 11) * 10,
				(screenWidth / 25) * 16);

		deleteDialog.setOnDeleteItemClickListener(new DeleteDialog.OnDeleteItemClickListener() {
			@Override
			public void onDeleteItemClick(int pos) {
				switch (pos) {
				case 0:// 删除设备上的文件
					// A running download of this file is stopped before asking the device to
					// delete it.
					if (file.getState() == FileCell.DOC_LOADING) {
						Device.instance().stopDownloadFile(file.getId());
						file.setState(FileCell.DOC_NONE);
					}
					DeleteFileTask deleteFileTask = new DeleteFileTask(file);
					deleteFileTask.start();
					deleteDialog.dismiss();
					break;
				case 1:// 删除手机上的文件
					file.setState(FileCell.DOC_NONE);
					file.setIndex(0);
					// A file that is only on the phone loses its row and thumbnail. Otherwise the
					// row stays, now not downloaded, because the device still has the file.
					if (file.isFacilityNoFile()) {
						String imgPath = file.getImgPath();
						UtilFile.deleteFile(imgPath);
						fileItems.remove(file);

					}
					UtilFile.deleteFile(file.getFilePath());
					serialize.removeObjForList(file);
					docAdapter.notifyDataSetChanged();
					deleteDialog.dismiss();
					break;
				case 2: // 删除手机和设备上的文件
					// The row is not removed here. If the device then reports STATE_DELECTE_FLIE
					// for this id, the state is DOC_NONE, so that handler deletes the thumbnail
					// and removes the row.
					file.setState(FileCell.DOC_NONE);
					file.setIndex(0);
					serialize.removeObjForList(file);
					UtilFile.deleteFile(file.getFilePath());
					deleteFileTask = new DeleteFileTask(file);
					deleteFileTask.start();

					docAdapter.notifyDataSetChanged();
					deleteDialog.dismiss();
					break;
				case 3:// 取消
					deleteDialog.dismiss();
					break;
				}

			}
		});
		deleteDialog.show();

	}

	/**
	 * Device-only delete dialog, passing false to DeleteOnlineVideoDialog; it handles choices 0
	 * (delete on device) and 3 (cancel).
	 */
	private void createDeleteCameraVideoDialog(final FileCell file) {
		final DeleteOnlineVideoDialog deleteDialog = new DeleteOnlineVideoDialog(
				this, R.style.FullHeightDialog, false);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		Window dialogWindow = deleteDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// On a 1080x1920 screen: y = 137*5 = 685, width = 980, height = 43*12 = 516.
		lp.y = screenHeight / 14 * 5;
		dialogWindow.setAttributes(lp);
		deleteDialog.getWindow().setLayout((screenWidth / 11) * 10,
				(screenWidth / 25) * 12);

		deleteDialog
				.setOnDeleteItemClickListener(new DeleteOnlineVideoDialog.OnDeleteItemClickListener() {
					@Override
					public void onDeleteItemClick(int pos) {
						switch (pos) {
						case 0:// 删除设备上的文件
							if (file.getState() == FileCell.DOC_LOADING) {
								Device.instance()
										.stopDownloadFile(file.getId());
								file.setState(FileCell.DOC_NONE);
							}
							DeleteFileTask deleteFileTask = new DeleteFileTask(
									file);
							deleteFileTask.start();
							deleteDialog.dismiss();
							deleteDialog.dismiss();
							break;

						case 3:// 取消
							deleteDialog.dismiss();
							break;
						}

					}
				});
		deleteDialog.show();
	}

	/**
	 * Phone-only delete dialog, passing true to DeleteOnlineVideoDialog; it handles choices 0 and
	 * 3. It uses the same layout numbers as the device-only dialog.
	 */
	private void createDeletePhoneVideoDialog(final FileCell file) {
		final DeleteOnlineVideoDialog deleteDialog = new DeleteOnlineVideoDialog(
				this, R.style.FullHeightDialog, true);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		Window dialogWindow = deleteDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.y = screenHeight / 14 * 5;
		dialogWindow.setAttributes(lp);
		deleteDialog.getWindow().setLayout((screenWidth / 11) * 10,
				(screenWidth / 25) * 12);

		deleteDialog
				.setOnDeleteItemClickListener(new DeleteOnlineVideoDialog.OnDeleteItemClickListener() {
					@Override
					public void onDeleteItemClick(int pos) {
						switch (pos) {
						case 0:// 仅删除手机
							file.setState(FileCell.DOC_NONE);
							file.setIndex(0);
							// Same local removal as choice 1 of createDeleteDialog: the row is
							// dropped only if the device no longer has the file.
							if (file.isFacilityNoFile()) {
								String imgPath = file.getImgPath();
								UtilFile.deleteFile(imgPath);
								fileItems.remove(file);

							}
							UtilFile.deleteFile(file.getFilePath());
							serialize.removeObjForList(file);
							docAdapter.notifyDataSetChanged();
							deleteDialog.dismiss();
							break;
						case 3:// 取消
							deleteDialog.dismiss();
							break;
						}

					}
				});
		deleteDialog.show();
	}

	/**
	 * One thread per download click. State changes come back through the STATE_START_DOWNLOAD_FILE
	 * and related events.
	 */
	class DownloadTask extends Thread {
		private FileCell file;

		public DownloadTask(FileCell file) {
			this.file = file;
		}

		@Override
		public void run() {
			Device.instance().startDownloadFile(file);
		}
	}

	/**
	 * One thread per delete request. The result comes back as STATE_DELECTE_FLIE.
	 */
	class DeleteFileTask extends Thread {
		private FileCell file;

		public DeleteFileTask(FileCell file) {
			this.file = file;
		}

		@Override
		public void run() {
			Device.instance().deleteFile(file);
		}
	}

	/* 产生随机数 */
	public int randomNegativeId() {
		Random random = new Random();
		int i = 0;
		while (i > -10) {
			i = random.nextInt();
		}
		return i;
	}

	@Override
	public void onBackPressed() {
		// Same rule as the on-screen back button: a running download needs confirmation before
		// leaving.
		if (Device.instance().isOnDownloadFile()) {
			returnDialog();
		} else {
			finish();
			leftOnPurpose = true;

		}
	}

	private void returnDialog() {
		AlertDialog.Builder leaveDoc = new AlertDialog.Builder(EmergencyFileActivity.this);
		leaveDoc.setTitle(""+ getResources().getText(R.string.reminder));
		leaveDoc.setMessage(""+ getResources().getText(R.string.sureleave));
		leaveDoc.setPositiveButton("" + getResources().getText(R.string.ok),leaveOkClickListener);
		leaveDoc.setNegativeButton("" + getResources().getText(R.string.cancel), null);
		// Not cancelable, so the user must pick OK or Cancel.
		leaveDoc.setCancelable(false);
		leaveDoc.show();
	}

	private final DialogInterface.OnClickListener leaveOkClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Stops the download on a new thread and clears queued work before finishing.
			// leftOnPurpose then keeps onPause from restarting recording.
			new Thread(stopDownloadFileTask).start();
			ThreadQueue.instance().removeAll();
			finish();
			leftOnPurpose = true;
		}
	};

}
