/*
 * Runs a five-tab main screen (video, setting, document, helper, feedback) on a TabHost, with a
 * RadioGroup of buttons standing in for the tab bar. Touches on those buttons pass through
 * onTouchListener, which checks recording, emergency and connection state from Device before
 * calling changed. changed is the one place that switches tabs, tells Device the active screen,
 * sets orientation and checks the matching button; setRadioBtnColor must follow it to recolor
 * labels. Device state keys registered in onResume drive deviceListenerInterface, which enables or
 * dims buttons, tracks unsaved settings and raises dialogs built in onCreateDialog, all sharing
 * cur_id, lastTabId, onClickBtn and settingChanged.
 */
package com.soldanix.qeye.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.soldanix.base.ui.BaseApplication;
import com.soldanix.base.util.O;
import com.soldanix.qeye.Device;
import com.soldanix.qeye.Device.OnDeviceListener;
import com.soldanix.qeye.DeviceListenerInterface;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.Preferences;
import com.soldanix.qeye.R;
import com.soldanix.qeye.commandlib.Cmd_0203;
import com.soldanix.qeye.commandlib.CmdMsg;
import com.soldanix.qeye.constant.Constant;
import com.soldanix.qeye.net.SystemStatusManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainActivity extends TabActivity {

	/**
	 * Seeded from Device in onCreate and then kept current by socketConnectListener; the touch
	 * handler reads it to keep the setting tab closed and to show the break notice while offline.
	 */
	private boolean isNetConnected = false;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; only their distinctness
	 * matters, not their order.
	 */
	private final int D_SAVE_SETTING = 1;
	private final int D_STOP_RECORD = 3;
	private final int D_STOP_RECORD_SETTING = 2;
	private final int D_CHANGE_TIME = 4;

	/**
	 * Tags given to the TabHost specs in initView and used by changed to pick the visible tab.
	 */
	private static final String DOC_TAG = "doc";
	private static final String FEEDBACK_TAG = "feedback";
	private static final String SETTING_TAG = "setting";
	private static final String HELPER_TAG = "helper";
	private static final String VIDEO_TAG = "video";
	/**
	 * Last tab chosen other than feedback; onResume returns to it when Constant.FEEDBACK_STATE is
	 * 2.
	 */
	private int lastTabId = R.id.main_btn_video;
	/**
	 * Id of the button last touched, written on every touch event; the stop-record dialogs use it
	 * to open the tab the user asked for once they confirm.
	 */
	private int onClickBtn;
	/**
	 * Stores the reported SSID under "ssid" in the SSID_PWD preferences and copies the networkId
	 * of the matching saved Wi-Fi configuration into the OwlEye singleton; the password argument
	 * is not used. If several saved entries match, the last one in the list wins.
	 */
	private OnDeviceListener onDeviceListener = new OnDeviceListener() {

		@Override
		public void getSsidAndPassword(String ssid, String password) {
			SharedPreferences sp = MainActivity.this.getSharedPreferences("SSID_PWD", Context.MODE_PRIVATE);
			sp.edit().putString("ssid", ssid).commit();
			WifiManager wifiManager = (WifiManager) MainActivity.this.getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
			if (wifiList != null)
			for (WifiConfiguration wc : wifiList) {
				// Saved configurations hold SSIDs wrapped in double quotes, so ssid Q_EYE_1 is
				// compared as "\"Q_EYE_1\"".
				if (("\"" + ssid + "\"").equals(wc.SSID)) {
					OwlEye owlEye = OwlEye.getInstance();
					owlEye.netID = wc.networkId;
				}
			}
		}
	};

	public static final String VOLUME = "VOLUME";

	private RadioButton homeBtn;
	private RadioButton feedbackBtn;
	private RadioButton  settingBtn;
	private RadioButton helperBtn;
	private RadioButton docBtn;
	private RadioGroup radioGroup;
	/**
	 * Button id of the tab on screen; changed returns at once when asked for this id, so
	 * re-tapping the current tab does nothing.
	 */
	private int cur_id = R.id.main_btn_video;
	private TabHost tabHost;
	/**
	 * Holds the setting button at half opacity while it is disabled; it repeats until
	 * clearAnimation is called.
	 */
	private Animation animation_setting;

	/**
	 * True once any setting key has been reported since the last STATE_SETTING_LOADED; changed
	 * reads it to offer a save when leaving the setting tab.
	 */
	private boolean settingChanged;
	private boolean timeChecked = false;

	/**
	 * One listener registered for many keys in addListener, so each call is dispatched on the key
	 * string.
	 */
	private DeviceListenerInterface deviceListenerInterface = new DeviceListenerInterface() {

		@Override
		public void onStateMachineChanged(String key, Object newValue) {
			if (key.equals("STATE_FACILITY_RECORD")) {
				int recordState = (Integer) newValue;
				// An emergency recording forces the video tab back to the front.
				if (CmdMsg.RECORDING_EMERGENCY == recordState) {
					MainActivity.this.changed(R.id.main_btn_video);
					setRadioBtnColor();
				}
			} else if (key.equals("STATE_HEARTBEAT_TIME")) {
				// The clock-difference dialog is offered at most once for the life of this
				// activity. timeChecked is never reset.
				if (timeChecked) {
					return;
				}
				timeChecked = true;
				long time = (Long) newValue;
				long now = System.currentTimeMillis();
				// 600000 ms. With now = 1,000,000 and time = 300,000 the gap is 700,000, over the
				// limit, so the dialog is considered.
				long differ = 10 * 60 * 1000;
				// device clock differs from the phone by more than ten minutes
				if (now - time > differ || time - now > differ) {
					// A Wi-Fi name containing Q_EYE_ is what this class treats as being joined to
					// the device; elsewhere no dialog appears, yet the check is still spent.
					if (BaseApplication.getWifiName().contains("Q_EYE_")) {
						showDialog(D_CHANGE_TIME);
					}
				}
			} else if (key.equals("STATE_SSID_LOADED")) {
				Cmd_0203 cmd = (Cmd_0203) newValue;
				String ssid = cmd.getSsid();
				// A null or blank SSID is skipped, so an empty answer never overwrites the stored
				// one.
				if (ssid != null && ssid.trim().length() > 0) {
					SharedPreferences sp = MainActivity.this.getSharedPreferences("SSID_PWD", Context.MODE_PRIVATE);
					sp.edit().putString("ssid", ssid).commit();
					WifiManager wifiManager = (WifiManager) MainActivity.this.getSystemService(Context.WIFI_SERVICE);
					List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
					if (wifiList != null)
					for (WifiConfiguration wc : wifiList) {
						if (("\"" + ssid + "\"").equals(wc.SSID)) {
							OwlEye owlEye = OwlEye.getInstance();
							owlEye.netID = wc.networkId;
						}
					}
				}
			} else if (key.equals("STATE_SOCKET_CONNECTED")) {
				// Unboxing a null Boolean would throw NullPointerException, so a null value ends
				// the call, skipping the button update at the end as well.
				if (null == newValue) {
					return;
				}
				boolean isConnect = (Boolean) newValue;
				if (isConnect) {
					settingBtn.setEnabled(true);
					settingBtn.clearAnimation();
				} else {
					settingBtn.setEnabled(false);
					settingBtn.startAnimation(animation_setting);
				}
			} else if (key.equals("STATE_CAN_STOP_RECORD")) {
				// Same enable-and-clear or disable-and-dim pattern as the connection branch,
				// driven by whether recording may be stopped.
				boolean isStopRecord = (Boolean) newValue;
				if (isStopRecord) {
					settingBtn.setEnabled(true);
					settingBtn.clearAnimation();
				} else {
					settingBtn.setEnabled(false);
					settingBtn.startAnimation(animation_setting);
				}
			} else if (key.equals("STATE_SETTING_LOADED")) {
				settingChanged = false;
			} else if (key.equals("STATE_SOUND") || key.equals("STATE_GSENSOR") || key.equals("STATE_FILE_SAVE_INDEX") || key.equals("STATE_TIME")
					|| key.equals("STATE_MOTION_DETECT")) {
				settingChanged = true;
			}

			// Runs after every key and depends only on the Wi-Fi name, so it overrides the enabled
			// state set above in the same call; for example a disconnect on a Q_EYE_ network
			// leaves the setting button enabled but still dimmed by the animation.
			if (BaseApplication.getWifiName().contains("Q_EYE_")) {
				docBtn.setEnabled(true);
				settingBtn.setEnabled(true);
			} else {
				docBtn.setEnabled(false);
				settingBtn.setEnabled(false);
			}

		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		// Layout must be set before init, which finds the buttons, and before rotateScreen, which
		// reads radioGroup.
		setContentView(R.layout.activity_main);
		
		init();
		initAnimation();
		initView();
		rotateScreen();
		isNetConnected = Device.instance().isNetConnected();
		// The advertising screen is opened on top of this one right after setup.
		Intent aIntent = new Intent(this, AdvertisingActivity.class);
		startActivity(aIntent);
	}

	/**
	 * Returns true when the installed versionName differs, ignoring case, from "versionName" in
	 * the SSID_PWD preferences, including when nothing is stored. If the package lookup fails,
	 * currentVersion stays empty, so an absent stored value then gives false.
	 */
	public boolean isShowIntroduction(Context context) {
		boolean isShow = false;
		String currentVersion = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			currentVersion = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		SharedPreferences sharedPreferences = this.getSharedPreferences("SSID_PWD", Context.MODE_PRIVATE);
		String oldVersion = sharedPreferences.getString("versionName", "");
		if (oldVersion == null || !currentVersion.equalsIgnoreCase(oldVersion)) {
			isShow = true;
		}

		return isShow;

	}
	/**
	 * On Android 4.4 and later the status bar is made translucent by adding the flag to the window
	 * attributes; the tint manager is then set up for the status bar.
	 */
	private void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4
			Window win = getWindow();
			LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
		}

		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);

	}
	private void init() {

		homeBtn = (RadioButton) findViewById(R.id.main_btn_video);
		docBtn = (RadioButton) findViewById(R.id.main_btn_doc);
		settingBtn = (RadioButton) findViewById(R.id.main_btn_setting);
		helperBtn = (RadioButton) findViewById(R.id.main_btn_helper);
		feedbackBtn = (RadioButton) findViewById(R.id.main_btn_feedback);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Video starts as the checked tab, matching the initial cur_id and lastTabId.
		homeBtn.setChecked(true);
	}

	private void initView() {
		// Video is added first, so it is the tab shown before any changed call.
		tabHost = this.getTabHost();
		addTab(VIDEO_TAG, VideoActivity.class);
		addTab(SETTING_TAG, SettingActivity.class);
		addTab(DOC_TAG, DocumentActivity.class);
		addTab(HELPER_TAG, HelpActivity.class);
		addTab(FEEDBACK_TAG, FeedbackActivity.class);
		
		// Touch listeners are used in place of click listeners; returning true from onTouch
		// consumes the event, so a button's checked state comes from changedRadio and not from the
		// touch.
		homeBtn.setOnTouchListener(onTouchListener);
		docBtn.setOnTouchListener(onTouchListener);
		settingBtn.setOnTouchListener(onTouchListener);
		helperBtn.setOnTouchListener(onTouchListener);
		feedbackBtn.setOnTouchListener(onTouchListener);
	}

	private void initAnimation() {
		animation_setting = new AlphaAnimation(0.5f, 0.5f);
		animation_setting.setDuration(3000);
		animation_setting.setRepeatCount(Animation.INFINITE);
		animation_setting.setRepeatMode(Animation.REVERSE);


	}
	/**
	 * The checked button's label is drawn in menu_red and every other in white; changed only moves
	 * the check, so callers invoke this right after it.
	 */
	public void setRadioBtnColor() {

		if (homeBtn.isChecked()) {
			homeBtn.setTextColor(ContextCompat.getColor(this,R.color.menu_red));
		} else {
			homeBtn.setTextColor(ContextCompat.getColor(this,R.color.white));
		}
		if (docBtn.isChecked()) {
			docBtn.setTextColor(ContextCompat.getColor(this,R.color.menu_red));
		} else {
			docBtn.setTextColor(ContextCompat.getColor(this,R.color.white));

		}
		if (settingBtn.isChecked()) {
			settingBtn.setTextColor(ContextCompat.getColor(this,R.color.menu_red));
		} else {
			settingBtn.setTextColor(ContextCompat.getColor(this,R.color.white));

		}
		if (helperBtn.isChecked()) {
			helperBtn.setTextColor(ContextCompat.getColor(this,R.color.menu_red));
		} else {
			helperBtn.setTextColor(ContextCompat.getColor(this,R.color.white));

		}
		if (feedbackBtn.isChecked()) {
			feedbackBtn.setTextColor(ContextCompat.getColor(this,R.color.menu_red));
		} else {
			feedbackBtn.setTextColor(ContextCompat.getColor(this,R.color.white));
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Managed dialogs are built once per id and then reused by showDialog. All four are
	 * non-cancelable, so only their buttons close them; a null negative listener just dismisses.
	 */
	@SuppressLint("NewApi")
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		Dialog dialog = null;
		switch (id) {
			case D_SAVE_SETTING:
				AlertDialog.Builder saveSetting = new AlertDialog.Builder(this);
				saveSetting.setTitle(getResources().getText(R.string.reminder) + "");
				saveSetting.setMessage(getResources().getText(R.string.suresaved) + "");
				saveSetting.setPositiveButton(getResources().getText(R.string.saved) + "", okClickListener);
				saveSetting.setNegativeButton(getResources().getText(R.string.cancel) + "", null);
				saveSetting.setCancelable(false);
				dialog = saveSetting.create();
				break;
			case D_STOP_RECORD_SETTING:
				AlertDialog.Builder stopRecordSetting = new AlertDialog.Builder(this);
				stopRecordSetting.setTitle(getResources().getText(R.string.reminder) + "");
				stopRecordSetting.setMessage(getResources().getText(R.string.surestop_stting) + "");
				stopRecordSetting.setCancelable(false);
				stopRecordSetting.setPositiveButton(getResources().getText(R.string.ok) + "", stopRecordOkClickListener);
				stopRecordSetting.setNegativeButton(getResources().getText(R.string.cancel) + "", null);
				dialog = stopRecordSetting.create();
				break;
			case D_STOP_RECORD:
				AlertDialog.Builder stopRecord = new AlertDialog.Builder(this);
				stopRecord.setTitle(getResources().getText(R.string.reminder) + "");
				stopRecord.setMessage(getResources().getText(R.string.surestoprecording) + "");
				stopRecord.setCancelable(false);
				stopRecord.setPositiveButton(getResources().getText(R.string.submit_ok) + "", stopRecordOkClickListener);
				stopRecord.setNegativeButton(getResources().getText(R.string.cancel_ok) + "", null);
				dialog = stopRecord.create();
				break;
			case D_CHANGE_TIME:
				AlertDialog.Builder changeTime = new AlertDialog.Builder(this);
				changeTime.setTitle(getResources().getText(R.string.reminder) + "");
				changeTime.setMessage(getResources().getText(R.string.trafficwarn) + "");
				changeTime.setCancelable(false);
				changeTime.setPositiveButton(getResources().getText(R.string.ok) + "", changeTimeClickListener);
				dialog = changeTime.create();
				break;
			default:
				dialog = super.onCreateDialog(id, args);
				break;
		}

		return dialog;

	}

	/**
	 * Positive runs the save on a new thread, off the UI thread; either button then re-applies
	 * cur_id and recolors, which changed turns into a no-op when that tab is already current.
	 */
	private OnClickListener okClickListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					new Thread(saveSettingTask).start();
					break;
			}
			MainActivity.this.changed(cur_id);
			MainActivity.this.setRadioBtnColor();
		}
	};

	/**
	 * Confirming the clock warning opens the setting tab.
	 */
	private OnClickListener changeTimeClickListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					MainActivity.this.changed(R.id.main_btn_setting);
					MainActivity.this.setRadioBtnColor();
					break;
			}
		}
	};

	/**
	 * Shared by both stop-record dialogs; on confirm it opens onClickBtn, the document or setting
	 * button whose touch raised the dialog.
	 */
	private final OnClickListener stopRecordOkClickListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					MainActivity.this.changed(onClickBtn);
					MainActivity.this.setRadioBtnColor();
					break;
			}
		}
	};
	
	/**
	 * Only ACTION_UP acts, and only on a button other than the current tab. During an emergency
	 * only helper and feedback open. Otherwise setting and document are refused with a toast while
	 * recording cannot be stopped, and ask for confirmation while recording; other cases open the
	 * tab unless offline.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = true;
			int vId = v.getId();
			onClickBtn = vId;
			if (MotionEvent.ACTION_UP == event.getAction()) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
				if (cur_id != vId) {
					if (!(Device.instance().noEmergency())) {
						if (vId == R.id.main_btn_helper || vId == R.id.main_btn_feedback) {
							MainActivity.this.changed(v.getId());
							MainActivity.this.setRadioBtnColor();
						}
					} else if ((vId == R.id.main_btn_setting || vId == R.id.main_btn_doc) && !Device.instance().canStopRecord()) {
						BaseApplication.getApp().showToast("" + getResources().getText(R.string.recording_warn));
					} else if (vId == R.id.main_btn_doc && Device.instance().getIsRecord()) {
						showDialog(D_STOP_RECORD);
					} else if (vId == R.id.main_btn_setting && Device.instance().getIsRecord()) {
						showDialog(D_STOP_RECORD_SETTING);
					} else {
						// Offline, the setting tab stays closed and only the break notice appears.
						if (!isNetConnected && vId == R.id.main_btn_setting) {
							BaseApplication.getApp().showBreak();
						} else {
							MainActivity.this.changed(v.getId());
							MainActivity.this.setRadioBtnColor();
						}
						// Offline, the video tab still opens, starting a record request, then the
						// break notice shows and false lets the button handle the touch itself.
						if (!isNetConnected && vId == R.id.main_btn_video) {
							BaseApplication.getApp().showBreak();
							ret = false;
						}
					}
				}
			} else {
				ret = true;
			}

			return ret;
		}
	};

	/**
	 * Registered for STATE_SOCKET_CONNECTED alongside deviceListenerInterface; this one only
	 * tracks the flag used by the touch handler.
	 */
	private DeviceListenerInterface socketConnectListener = new DeviceListenerInterface() {

		@Override
		public void onStateMachineChanged(String key, Object newValue) {
			O.o("connect: " + newValue);
			isNetConnected = (Boolean) newValue;
		}
	};

	/**
	 * The button bar shows in portrait and is hidden in landscape; any other orientation value
	 * leaves it as it was.
	 */
	private void rotateScreen() {
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			radioGroup.setVisibility(View.VISIBLE);
		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			radioGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Each tab runs the given activity class, with an empty indicator since the RadioGroup serves
	 * as the visible bar.
	 */
	private void addTab(String tag, Class<?> c) {
		Intent intent = new Intent(this, c);
		TabHost.TabSpec tab = tabHost.newTabSpec(tag);
		tab.setIndicator("");
		tab.setContent(intent);
		tabHost.addTab(tab);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Before the process is ended, the device is told the video screen is active and recording
		// is requested; the request's thread is waited for.
		Device.instance().sendChangeActivity(R.id.main_btn_video);
		Thread recordThread = new Thread(startRecordTask);
		recordThread.start();
		try {
			// join holds the calling thread until startRecord returns, so the request finishes
			// before System.exit ends the process.
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Puts back the music volume saved in onResume and removes the key, so the next onResume
		// saves a fresh level. A stored 0 reads the same as a missing key, so it is not applied.
		Preferences preference = new Preferences();
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int oldVolume = preference.getInt(VOLUME, 0);
		if(oldVolume != 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
		}
		preference.remove(VOLUME);
	}
	@Override
	protected void onResume() {
		// The music stream stays muted while this screen is in front. The level it had
		// before is stored under VOLUME and put back in onPause.
		super.onResume();
		addListener();
		MobclickAgent.onResume(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A FEEDBACK_STATE of 2 is set outside this class; here it is reset to 0 and the last
		// non-feedback tab reopened.
		if (Constant.FEEDBACK_STATE == 2) {
			Constant.FEEDBACK_STATE = 0;
			changed(lastTabId);
		}
		setRadioBtnColor();
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		Preferences preference = new Preferences();
		// A key still present means onPause never restored it; applying it first keeps the next
		// save from recording the muted level. Example: level 7 is saved, the stream set to 0, and
		// onPause puts back 7.
		int oldVolume = preference.getInt(VOLUME, 0);
		if(oldVolume !=0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);	
		}
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		preference.setInt(VOLUME, volume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}

	/**
	 * Runs on every onResume, registering this activity's listeners on Device state keys; both
	 * connection listeners receive STATE_SOCKET_CONNECTED.
	 */
	private void addListener() {
		Device.instance().addListener("STATE_SOCKET_CONNECTED", socketConnectListener);
		Device.instance().addListener("STATE_SOUND", deviceListenerInterface);
		Device.instance().addListener("STATE_GSENSOR", deviceListenerInterface);
		Device.instance().addListener("STATE_FILE_SAVE_INDEX", deviceListenerInterface);
		Device.instance().addListener("STATE_TIME", deviceListenerInterface);
		Device.instance().addListener("STATE_MOTION_DETECT", deviceListenerInterface);
		Device.instance().addListener("STATE_SETTING_LOADED", deviceListenerInterface);
		Device.instance().addListener("STATE_SSID_LOADED", deviceListenerInterface);
		Device.instance().addListener("STATE_SSID_LOADED", deviceListenerInterface);
		Device.instance().addListener("STATE_SSID_LOADED", deviceListenerInterface);
		Device.instance().addListener("STATE_HEARTBEAT_TIME", deviceListenerInterface);
		// If Device reports no connection at resume time, the setting button starts disabled and
		// dimmed.
		if (!Device.instance().isNetConnected()) {
			settingBtn.setEnabled(false);
			settingBtn.startAnimation(animation_setting);
		}
		Device.instance().addListener("STATE_SOCKET_CONNECTED", deviceListenerInterface);
		Device.instance().addListener("STATE_CAN_STOP_RECORD", deviceListenerInterface);
		Device.instance().addListener("STATE_FACILITY_RECORD", deviceListenerInterface);
		
		// Asks Device for the current settings and SSID; the listeners registered above handle
		// STATE_SETTING_LOADED and STATE_SSID_LOADED, and onDeviceListener receives SSID and
		// password.
		Device.instance().loadSetting();
		Device.instance().requestSSID();
		Device.instance().setOnDeviceListener(onDeviceListener);
	}

	/**
	 * Checking one button inside the RadioGroup unchecks the others.
	 */
	private void changedRadio(int id) {
		RadioButton rb = ((RadioButton)findViewById(id));
		rb.setChecked(true);
	}
	private void changed(int id) {
		if (cur_id == id) {
			return;
		}
		// Leaving the setting tab with changes asks to save them; the new tab opens behind the
		// dialog, so its OK's changed(cur_id) finds that tab already current.
		if (cur_id == R.id.main_btn_setting && settingChanged) {
			showDialog(D_SAVE_SETTING);
		}
		cur_id = id;
		// cur_id is updated before the switch, so a save dialog raised above sees the new tab
		// already current when its button is pressed.
		Device.instance().setActivity(id);
		switch (id) {
			case R.id.main_btn_video:
				// Entering video starts a record request on a new thread and lets the sensor
				// choose orientation; every other tab is fixed to portrait.
				new Thread(startRecordTask).start();
				lastTabId = R.id.main_btn_video;
				Constant.FEEDBACK_STATE = 0;
				tabHost.setCurrentTabByTag(VIDEO_TAG);
				MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			case R.id.main_btn_doc:
				lastTabId = R.id.main_btn_doc;
				Constant.FEEDBACK_STATE = 0;
				tabHost.setCurrentTabByTag(DOC_TAG);
				MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case R.id.main_btn_setting:

				lastTabId = R.id.main_btn_setting;
				Constant.FEEDBACK_STATE = 0;
				tabHost.setCurrentTabByTag(SETTING_TAG);
				MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			// The feedback case leaves lastTabId unchanged. When onResume sees FEEDBACK_STATE 2, it
			// returns to the last non-feedback tab.
			case R.id.main_btn_feedback:
				Constant.FEEDBACK_STATE = 1;
				tabHost.setCurrentTabByTag(FEEDBACK_TAG);
				MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case R.id.main_btn_helper:
				lastTabId = R.id.main_btn_helper;
				Constant.FEEDBACK_STATE = 0;
				tabHost.setCurrentTabByTag(HELPER_TAG);
				MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
		}
		
		changedRadio(id);
	}
	/**
	 * Switches the tab and checks the button without informing Device, changing orientation or
	 * updating cur_id.
	 */
	private void setCurrentTab(String tag, int id) {
		MainActivity.this.getTabHost().setCurrentTabByTag(tag);
		((RadioButton) MainActivity.this.findViewById(id)).setChecked(true);
	}

	/**
	 * Both tasks run on their own threads so Device calls stay off the UI thread.
	 */
	Runnable saveSettingTask = new Runnable() {
		public void run() {
			Device.instance().saveSetting();
		}
	};
	Runnable startRecordTask = new Runnable() {
		public void run() {
			Device.instance().startRecord();
		}
	};

	/**
	 * Applies the same bar visibility rule as rotateScreen, reading the orientation from
	 * getResources() before passing the change to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			radioGroup.setVisibility(View.VISIBLE);
		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			radioGroup.setVisibility(View.GONE);
		}
		super.onConfigurationChanged(newConfig);
	}
}
