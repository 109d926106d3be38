/*
 * Shows the device's live RTSP video and lets the user start or stop recording and zoom, with
 * layout and Wi-Fi prompts that follow orientation and the current network. onCreate builds the
 * views, starts a record request, shows a loading dialog, posts H_OPEN_MRL after 1.5 s and starts
 * a one-second timer. The static flags isResume and isRtspBreak are shared state: the lifecycle,
 * playback callbacks and the connection listener set them, and the timer reads them to restart
 * playback through the handler. Device state listeners registered in onResume keep the record
 * buttons, sound checkboxes, urgent marker and stream in step with the device.
 */
package com.soldanix.qeye.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldanix.base.ui.BaseApplication;
import com.soldanix.base.util.O;
import com.soldanix.base.util.UtilSystem;
import com.soldanix.base.util.WifiAdmin;
import com.soldanix.qeye.Config;
import com.soldanix.qeye.Device;
import com.soldanix.qeye.DeviceListenerInterface;
import com.soldanix.qeye.Dialog.HelperDialog;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.R;
import com.soldanix.statemachine.StateMachineListenerInterface;

import java.util.Timer;
import java.util.TimerTask;

import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.gui.video.VideoPlayerActivity;

/**
 * Suppresses the lint warning about the anonymous Handler subclasses below, which hold a reference
 * to this activity.
 */
@SuppressLint("HandlerLeak")
public class VideoActivity extends VideoPlayerActivity {

    /**
     * D_ values are dialog ids for showDialog and onCreateDialog; H_ values are the what codes
     * handled by handler, so the two groups are looked up in different places.
     */
    private final int D_PLAY_STOP = 0;
    private final static  int D_LOADING = 1;
    private final int H_OPEN_MRL = 2;
	private final int H_DISMISS_LOADING = 4;
	private final int H_PLAYBACK = 5;

    /**
     * record and land_record are the portrait and landscape record buttons, which setButtonStyle
     * keeps showing the same image; playerREC is the blinking recording marker over the video.
     */
    private ImageView record,land_record , playerREC;
    private RelativeLayout wifiLayou,wifiLayouLand;
    private LinearLayout surfaceLayou;
    private FrameLayout titleLayout;
    private LinearLayout urgentLayou;

    private AnimationDrawable draw =null;

    private LinearLayout verticalBtnLayout;
    private LinearLayout horizontalBtnLayout;
    private CheckBox voiceBox,landVoiceBox;

    /**
     * Static, so it is shared with the timer thread and any other instance; stop, rtspBreak and
     * onConnected set it, and only onOpenMRL clears it when the network is up.
     */
    private static boolean isRtspBreak = false;
    /**
     * Set when the loading dialog is prepared for display, so dismissLoading only calls
     * dismissDialog for a dialog that was shown.
     */
    private boolean loadingIsShow = false;
    /**
     * Time of the last back press that showed the exit toast, starting at 0.
     */
    private long time;
    private boolean isVertical;
    /**
     * True only between onResume and onPause; the reconnect timer resets its count while it is
     * false.
     */
    private static boolean isResume = false;
    private boolean isFirst = true;
    /**
     * Period of rtspReconnectTask in milliseconds.
     */
    private int TIME = 1000;

    private HelperDialog helperDialog;

    private WifiManager wifiManager;
    private WifiInfo wifiinfo;
    
    @SuppressLint("NewApi") 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_second);
        initView();
        // Passes the video button id to Device as the current screen; onConnected sends it again
        // after each reconnect.
        Device.instance().setActivity(R.id.main_btn_video);
        Device.instance().loadSetting();
        // Device commands are run on new threads throughout this class rather than on the main
        // thread.
        new Thread(startRecordTask).start();
        // isFirst is an instance field set to true on construction, so this check is always true
        // here and the loading dialog is shown on every creation.
        if (isFirst) {
            showDialog(D_LOADING);
            isFirst = false;
        }
        // After 1.5 s H_OPEN_MRL arms the 5-second loading timeout and either clears the break
        // flag or reports a break, depending on the network.
        handler.sendEmptyMessageDelayed(H_OPEN_MRL, 1500);
        // Runs on the Timer's own thread with no initial delay and reaches the UI only by posting
        // messages to handler.
        timer.schedule(rtspReconnectTask, 0, TIME);
    }
    
    
   /**
    * 根据设备方向获取横向播放窗口大小
    */
   private int getVideoHeight(){
	   
       // Used for the landscape width, which is scaled to 4:3 from the screen height.
       return UtilSystem.getScreenHeight(VideoActivity.this);
   }
   
   /**
    * 根据设备方向获取横向播放窗口大小
    */
   private int getVideoWidth(){
       return UtilSystem.getScreenWidth(VideoActivity.this);
   }
   
   
    /**
     * Switches between the portrait and landscape controls and picks the Wi-Fi prompt; called from
     * onResume, onConfigurationChanged and the socket-connected listener, since both orientation
     * and connection state decide the result.
     */
    public void layoutForOrientation() {
        int mCurrentOrientation = getResources().getConfiguration().orientation;
        // 获得当前界面方向
       
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceLayou.getLayoutParams();
        // 获得当前界面的布局参数
        
     
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            

            isVertical = true;
            

            // 处理竖屏显示
            titleLayout.setVisibility(View.VISIBLE);// 显示
            verticalBtnLayout.setVisibility(View.VISIBLE);
            horizontalBtnLayout.setVisibility(View.GONE); //横向的布局
            urgentLayou.setVisibility(View.VISIBLE);
            
            // With no connection, or on a network whose SSID does not contain "Q_EYE_", the
            // portrait title is hidden and the portrait Wi-Fi prompt shown; only the device
            // network hides both prompts.
            if (!Device.instance().isNetConnected()) { //网络连接不上
                titleLayout.setVisibility(View.GONE);
                wifiLayou.setVisibility(View.VISIBLE);
                wifiLayouLand.setVisibility(View.GONE);
            }else{
            	if (BaseApplication.getWifiName().contains("Q_EYE_")) { //设备WIFI
            		wifiLayou.setVisibility(View.GONE);
            		wifiLayouLand.setVisibility(View.GONE);
            	}else{
            		titleLayout.setVisibility(View.GONE);
            		wifiLayou.setVisibility(View.VISIBLE);
            		wifiLayouLand.setVisibility(View.GONE);
            	}
            }

            // In portrait the video fills the screen width.
            surfaceLayou.getLayoutParams().width = getVideoWidth();
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            

            isVertical = false;
            

            // 处理横屏显示
            titleLayout.setVisibility(View.GONE);
            verticalBtnLayout.setVisibility(View.GONE);
            horizontalBtnLayout.setVisibility(View.VISIBLE);
            urgentLayou.setVisibility(View.GONE);

            // Same network rules as portrait, but the landscape prompt is the one shown and the
            // title stays hidden.
            if (!Device.instance().isNetConnected()) {
                wifiLayou.setVisibility(View.GONE);
                wifiLayouLand.setVisibility(View.VISIBLE);
            }else{
            	if (BaseApplication.getWifiName().contains("Q_EYE_")) { //设备WIFI
            		wifiLayou.setVisibility(View.GONE);
            		wifiLayouLand.setVisibility(View.GONE);
            	}else{
            		wifiLayou.setVisibility(View.GONE);
            		wifiLayouLand.setVisibility(View.VISIBLE);
            	}
            }
            // The helper dialog is closed when the screen turns to landscape.
            if (helperDialog != null) {
				helperDialog.dismiss();
			}

            // Landscape width is screen height times 4/3 using integer math, e.g. a 720-pixel
            // height gives 960 and a 1080 height gives 1440.
            surfaceLayou.getLayoutParams().width = getVideoHeight() * 4 / 3;
        
           
		}
    }

    @Override
    protected void onResume() {
    	// The SSID is read before super.onResume and before layoutForOrientation, which uses it to
    	// pick which Wi-Fi prompt to show.
    	wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// When no connection info is returned a single space is stored, which never contains
		// "Q_EYE_", so the Wi-Fi prompt is shown.
		wifiinfo = wifiManager.getConnectionInfo();
		if (wifiinfo != null) {
			BaseApplication.setWifiName(wifiinfo.getSSID());
		}else{
			BaseApplication.setWifiName(" ");
		}

        super.onResume();
        // A record request is sent on every resume; a second follows when Device reports
        // isHaveToRecord, and the flag is set true after the layout is done.
        new Thread(startRecordTask).start();
        OwlEye owlEye = OwlEye.getInstance();
        owlEye.onResume();
        addListener();
        // From here the timer may count ticks toward a playback restart.
        isResume = true;
        refresh();
        if (Device.instance().isHaveToRecord()) {
            new Thread(startRecordTask).start();
        }
        layoutForOrientation();
        Device.instance().setHaveToRecord(true);
        // The connection listener is only attached while the activity is resumed; onPause detaches
        // it.
        Device.instance().setOnConnectedListener(onConnectedListener);
    }

    /**
     * The four general states share deviceStateListener, which switches on the state name; the
     * emergency recording state goes to urgentStateListener.
     */
    private void addListener() {
        Device.instance().addListener("STATE_RECORD", deviceStateListener);
        Device.instance().addListener("STATE_SOCKET_CONNECTED", deviceStateListener);
        Device.instance().addListener("STATE_SOUND_FACILITY", deviceStateListener);
        Device.instance().addListener("STATE_SDCARD", deviceStateListener);
        Device.instance().addListener("STATE_FACILITY_RECORD", urgentStateListener);
    }

    @Override
    protected void onPause() {
    	 // OwlEye is paused before super.onPause, while onResume calls it after super.onResume.
    	 OwlEye owlEye = OwlEye.getInstance();
         owlEye.onPause();
        super.onPause();
        Device.instance().setOnConnectedListener(null);
        // Keeps the device recording flag as it was when the screen was left.
        isRecord = Device.instance().getIsRecord();
        // Stops the reconnect timer from counting until the next resume.
        isResume = false;
    }

    @Override
    protected void onStop() {
    	 OwlEye owlEye = OwlEye.getInstance();
         owlEye.onStop();
        super.onStop();
    }

    /**
     * Sets the buttons from Device's current recording flag instead of waiting for the next
     * STATE_RECORD event.
     */
    public void refresh() {
        boolean isStart = Device.instance().getIsRecord();
        setButtonStyle(isStart);
    }

    /**
     * Both orientation layouts exist at once in the view tree and layoutForOrientation only
     * toggles their visibility; every button shares onClickListener, which switches on the view
     * id.
     */
    private void initView() {
        record = (ImageView) findViewById(R.id.recording);
        land_record = (ImageView) findViewById(R.id.land_recording);
        urgentLayou = (LinearLayout) findViewById(R.id.urgent_layout);
        voiceBox = (CheckBox) findViewById(R.id.voice);
        landVoiceBox = (CheckBox) findViewById(R.id.land_voice);
        titleLayout = (FrameLayout) findViewById(R.id.video_title_layout);
        playerREC = (ImageView) findViewById(R.id.player_rec);
        wifiLayou = (RelativeLayout) findViewById(R.id.wifi_stae);
        wifiLayouLand = (RelativeLayout) findViewById(R.id.wifi_stae_land);
        surfaceLayou = (LinearLayout) findViewById(R.id.player_surfacelayou);
        
		// 隐藏返回按钮
		findViewById(R.id.btn_back_click).setVisibility(View.GONE);
        
        record.setOnClickListener(onClickListener);
        land_record.setOnClickListener(onClickListener);
        findViewById(R.id.zoomin).setOnClickListener(onClickListener);
        findViewById(R.id.zoomout).setOnClickListener(onClickListener);
        findViewById(R.id.land_zoomin).setOnClickListener(onClickListener);
        findViewById(R.id.land_zoomout).setOnClickListener(onClickListener);
        
        findViewById(R.id.btn_wifi_connected).setOnClickListener(onClickListener);
        findViewById(R.id.btn_wifi_connected_land).setOnClickListener(onClickListener);
        findViewById(R.id.btn_menu_click).setOnClickListener(onClickListener);
        
        verticalBtnLayout = (LinearLayout) findViewById(R.id.video_vertical_btn_layout);
        horizontalBtnLayout = (LinearLayout) findViewById(R.id.video_horizontal_btn_layout);
        
        SurfaceView surface = (SurfaceView) findViewById(R.id.player_surface);
        // Hands the surface to the inherited player setup.
        initVideo(surface);
        // The marker starts blinking before the recording state is known; refresh in onResume
        // hides it if recording is off.
        startAlphaAnimation();
        
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread, which would otherwise keep posting messages to
        // handler after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    AlphaAnimation alphaAnimation = new AlphaAnimation(-1.0f, 1.0f);

    /**
     * One-second fades with infinite reverse repeats make the marker blink; setButtonStyle
     * restarts or cancels it.
     */
    private void startAlphaAnimation() {
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        playerREC.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    @Override
    protected void stop() {
        super.stop();
        // Marks the stream as broken so the timer can restart it after three ticks while resumed
        // and connected.
        isRtspBreak = true;
    }

    @Override
    public void onBackPressed() {
        // The first press only shows the exit toast and records its time; a second press within
        // 1.5 s passes to super and leaves. Because time starts at 0 the very first press shows
        // the toast.
        long now = System.currentTimeMillis();
        if ((now - time) > 1500) {
            time = now;
            BaseApplication.getApp().showToast(getResources().getText(R.string.exit_remind)+"");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * true shows the on image on both buttons and the blinking marker; false shows the off image
     * and stops and hides the marker.
     */
    private void setButtonStyle(boolean isStart) {
        if (isStart) {//真代表 开始录像
            record.setImageResource(R.drawable.btn_main_on);
            land_record.setImageResource(R.drawable.btn_main_on);
            playerREC.setVisibility(View.VISIBLE);
            startAlphaAnimation();
        } else {
            record.setImageResource(R.drawable.btn_main_off);
            land_record.setImageResource(R.drawable.btn_main_off);
            alphaAnimation.cancel();
            playerREC.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlaying() {
        super.onPlaying();
        // The loading dialog is closed once frames play.
        dismissLoading();
    }

    @Override
    public void rtspBreak() {
        super.rtspBreak();
        // The break is recorded for the timer and the loading dialog is closed so it does not wait
        // for the 5-second timeout.
        isRtspBreak = true;
        dismissLoading();
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Activity calls this once per id and reuses the dialog afterwards, while onPrepareDialog
        // runs before each showing.
        Dialog dialog = null;

        switch (id) {
            case D_PLAY_STOP:
                AlertDialog.Builder stopRecord = new AlertDialog.Builder(this);
                stopRecord.setTitle(getResources().getText(R.string.reminder)+"");
                stopRecord.setMessage(getResources().getText(R.string.play_stop)+"");
                stopRecord.setCancelable(false);
                // Confirming stops recording on a new thread; the cancel button has no listener
                // and only closes the dialog.
                stopRecord.setPositiveButton(getResources().getText(R.string.submit_ok)+"", playStopClickListener);
                stopRecord.setNegativeButton(getResources().getText(R.string.cancel_ok)+"", null);
                dialog = stopRecord.create();
                break;
            // The loading dialog stays cancelable so the user can close it before playback starts.
            case D_LOADING:
            	ProgressDialog loadingDialog= new ProgressDialog(this);
            	dialog = loadingDialog;
            	loadingDialog.setCancelable(true);
            	loadingDialog.setMessage(getResources().getText(R.string.loading)+"");
            	
            	break;
            default:
                dialog = super.onCreateDialog(id, args);
        }

        return dialog;
    }

    @Override
    @Deprecated
    protected void onPrepareDialog(int id, Dialog dialog) {
       
    	 switch (id) {
    	 case D_LOADING:
    		 // Set on every showing so each showing can be dismissed once.
    		 loadingIsShow = true;
             break;
    	 }
    	
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Each Device command is wrapped in a Runnable so a click can start it on a fresh Thread.
     */
    Runnable startRecordTask = new Runnable() {
        @Override
        public void run() {
            Device.instance().startRecord();
        }
    };

    Runnable stopRecordTask = new Runnable() {
        @Override
        public void run() {
            Device.instance().stopRecord();
        }
    };

    Runnable zoomInTask = new Runnable() {
        @Override
        public void run() {
            Device.instance().zoomIn();
        }
    };

    Runnable zoomOutTask = new Runnable() {
        @Override
        public void run() {
            Device.instance().zoomOut();
        }
    };

    private final DialogInterface.OnClickListener playStopClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new Thread(stopRecordTask).start();
                }
            };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zoomin:
                    new Thread(zoomInTask).start();
                    break;
                case R.id.recording:
                    // While Device reports an emergency the record buttons do nothing; otherwise a
                    // running recording asks for confirmation through D_PLAY_STOP and a stopped
                    // one starts at once.
                    if (Device.instance().noEmergency()) {
                        if (Device.instance().getIsRecord()) {
                            showDialog(D_PLAY_STOP);
                        } else {
                            new Thread(startRecordTask).start();
                        }
                    }
                    break;
                case R.id.zoomout:
                    new Thread(zoomOutTask).start();
                    break;
                case R.id.land_zoomin:
                    new Thread(zoomInTask).start();
                    break;
                case R.id.land_recording:
                    if (Device.instance().noEmergency()) {
                        if (Device.instance().getIsRecord()) {
                            showDialog(D_PLAY_STOP);
                        } else {
                            new Thread(startRecordTask).start();
                        }
                    }
                    break;
                case R.id.land_zoomout:
                    new Thread(zoomOutTask).start();
                    break;
                // Both Wi-Fi prompt buttons open the system Wi-Fi settings.
                case R.id.btn_wifi_connected:
                    startWifiActivity();
                    break;
                case R.id.btn_wifi_connected_land:
                    startWifiActivity();
                    break;
                case R.id.btn_menu_click:
                	popupHelperDialog();
					break;
            }
        }
    };

    @Override
    protected void encounteredError() {
        super.encounteredError();
        O.o("test  not connect");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When the activity handles orientation changes itself this re-lays out the screen without
        // recreating it.
        super.onConfigurationChanged(newConfig);
        layoutForOrientation();
    }

    /**
     * Clearing the flag only when connected means a missing network keeps the stream counted as
     * broken.
     */
    private void onOpenMRL() {
        if (Device.instance().isNetConnected()) {
            isRtspBreak = false;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case H_OPEN_MRL:
                	  System.out.println("aaaaaaaaaaa-------------");
                	  try {
						// Removing the pending timeout before posting a new one restarts the 5 s
						// from the latest open; opens at 0 s and 1 s dismiss the dialog at 6 s.
						handler.removeMessages(H_DISMISS_LOADING);
						handler.sendEmptyMessageDelayed(H_DISMISS_LOADING, 5000);
					} catch (Exception e) {
						e.printStackTrace();
					}
                    // Without a network rtspBreak sets the break flag and closes the loading
                    // dialog.
                    if (Device.instance().isNetConnected()) {
                    	onOpenMRL();
					}else {
						rtspBreak();
					}
                    break;
				case H_DISMISS_LOADING:
					dismissLoading();
					break;
				case H_PLAYBACK:
					  // Restarts the inherited player; the timer posts this just before
					  // H_OPEN_MRL.
					  startPlayback();  
					break;
            }
        }
    };

    private Timer timer = new Timer();
    // 页面可见且连接断开时，连续计数满 3 次后重新开始播放
    private TimerTask rtspReconnectTask = new TimerTask() {
        // Count of consecutive qualifying ticks, touched only by the timer thread.
        int m_times = 0;

        @Override
        public void run() {
            // Leaving the screen resets the count, so a restart needs three ticks after the next
            // resume.
            if (!isResume) {
                m_times = 0;
            } else {
                if (isRtspBreak) {
                    if (isResume) {
                        // When there is no network the count neither grows nor resets.
                        if(Device.instance().isNetConnected()){
                        	  m_times++;
                          // With TIME at 1000 ms, the third qualifying tick, about 3 seconds after
                          // the break, posts H_PLAYBACK and H_OPEN_MRL; while isRtspBreak stays
                          // true both messages repeat every second, and the count starts again at
                          // the next break.
                          if (m_times >= 3) {
                        	  try {
								handler.sendEmptyMessage(H_PLAYBACK);
                        	  } catch (Exception e) {
								e.printStackTrace();
							}
                        	  handler.sendEmptyMessage(H_OPEN_MRL);
                          }
                        }
                    }
                } else {
                    // A healthy stream resets the count.
                    m_times = 0;
                }
            }
        }
    };

    private boolean isRecord = true;
    private DeviceListenerInterface deviceStateListener = new DeviceListenerInterface() {
    	
        @Override
        public void onStateMachineChanged(String stateName, Object newValue) {
        	
            // state starts from Device.sdState, and a STATE_SDCARD event replaces it with the
            // event value when that value is non-null.
            int state = Device.instance().sdState;
            if(Device.instance().sdState != 0){
            	state = Device.instance().sdState;
            }
           
            if (stateName.equals("STATE_SDCARD")) {
                if (newValue != null) {
                    state = (Integer) newValue;
                }
            }else if(stateName.equals("STATE_SOUND_FACILITY")){
                // Both sound checkboxes mirror the device sound setting.
                voiceBox.setChecked((Boolean)newValue);
                landVoiceBox.setChecked((Boolean)newValue);
            }else if (stateName.equals("STATE_RECORD")) {
                boolean currentState = (Boolean) newValue;
                setButtonStyle(currentState);
            } else if (stateName.equals("STATE_SOCKET_CONNECTED")) {
                // isInit comes from the player base class; socket events are ignored before it is
                // set.
                if (isInit) {
                    if ((Boolean) newValue) {
                        // On connect the settings are reloaded and the RTSP address from Config is
                        // loaded into the shared audio controller and played.
                        Device.instance().loadSetting();
                        AudioServiceController audioController = AudioServiceController.getInstance();
                        audioController.load(Config.RTSP_MRL, false);
                        audioController.play();
                    } else {
                    	// On disconnect the player is stopped only once; stop sets isRtspBreak, so
                    	// later disconnect events skip it.
                    	if (!isRtspBreak) {
                    		stop();
						}
                    }
                    // Connection state decides which Wi-Fi prompt is shown, so the layout is
                    // redone.
                    layoutForOrientation();
                }
               
            }
        }
    };

    private void dismissLoading() {
        // dismissDialog throws for an id that was never shown, so the flag gates it and is cleared
        // first so a second call does nothing.
        if (loadingIsShow) {
            loadingIsShow = false;
            dismissDialog(D_LOADING);
        }
    }
    
  
    /**
     * 紧急录像状态显示
     */
    private StateMachineListenerInterface urgentStateListener = new StateMachineListenerInterface(){
        @Override
        public void onStateMachineChanged(String stateName, Object newValue) {
        	// A null value hides both urgent markers.
        	if (newValue == null) {
				findViewById(R.id.video_urgent).setVisibility(View.GONE);
				findViewById(R.id.video_urgent_l).setVisibility(View.GONE);
				return;
				}
        	// Value 2 shows the portrait and landscape urgent markers; any other value hides them.
        	if (2 == (Integer)newValue) {
				findViewById(R.id.video_urgent).setVisibility(View.VISIBLE);
				findViewById(R.id.video_urgent_l).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.video_urgent).setVisibility(View.GONE);
				findViewById(R.id.video_urgent_l).setVisibility(View.GONE);
			}
        	
        	
        }
    };
    
    private void popupHelperDialog() {
        // Kept in a field so layoutForOrientation can close it on turning to landscape; built on
        // the parent activity's context.
        helperDialog = new HelperDialog(getParent());
        helperDialog.builder();
        helperDialog.initView();
        helperDialog.setCancelable(true);
        helperDialog.show();
	}
    
    /**
     * 开启手机系统设置属性
     */
    private void startWifiActivity(){
    	// Opens the system Wi-Fi settings so the user can join the device network.
    	Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);  
        wifiSettingsIntent.putExtra("extra_prefs_show_button_bar", true); 
        wifiSettingsIntent.putExtra("wifi_enable_next_on_connect", true);  
        startActivity(wifiSettingsIntent);  
    }
    
    /**
	 * OwlEye 连接成功监听
	 */
	 private Device.OnConnectedListener onConnectedListener = new Device.OnConnectedListener() {

		@Override
		public void onConnected() {
			System.out.println("aaaaaaaaaaa-----------连接成功回调，发送界面切换命令");
			// Re-sends the current screen id to Device after a reconnect.
			Device.instance().setActivity(R.id.main_btn_video);
			// Counting the stream as broken lets the timer restart playback about three seconds
			// later while the screen is resumed.
			isRtspBreak = true;
		}
	 };
	 
	 /**
	  * 检测WIFI名称
	  * WiFi是“Eye_View_”开头的就断开并移除该网络
	  */
	 Handler wifiNameHandler = new Handler();

     /**
      * Checks the SSID held in wifiinfo, read at the last onResume rather than fresh each run; a
      * name containing "Eye_View_" is disconnected, disabled and removed by its network id through
      * WifiAdmin.
      */
     Runnable wifiNameRunnable = new Runnable() {

         @Override
         public void run() {
             if (wifiinfo.getSSID() != null && wifiinfo.getSSID().contains("Eye_View_")) {
                 Toast.makeText(VideoActivity.this, "1111", Toast.LENGTH_SHORT).show();
                 WifiAdmin mAdmin = new WifiAdmin(VideoActivity.this);
                 mAdmin.disconnectWifi(wifiinfo.getNetworkId());
                 mAdmin.disableNetwork(wifiinfo.getNetworkId());
                 mAdmin.removeWifi(wifiinfo.getNetworkId());
             }
             // Reposts itself so the check repeats every 2 seconds once started.
             wifiNameHandler.postDelayed(this, 2 * 1000);
         }
     };

}
