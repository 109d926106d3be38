/*
 * Startup screen that initialises JPush and tries to point OwlEye at a camera Wi-Fi network. After
 * 3000 ms it opens MainActivity and finishes. It first uses the current connection if its SSID
 * contains "Q_EYE_". Otherwise, if a saved ssid exists, Wi-Fi is on and that camera network
 * appears in the scan results, it uses the matching configured network. Listeners on the Device
 * singleton handle later updates: a socket-connected event triggers an SSID request, and the reply
 * is saved and mapped to a network id. Both listeners are removed in onDestroy.
 */
package com.soldanix.qeye.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.soldanix.base.ui.BaseActivity;
import com.soldanix.qeye.Device;
import com.soldanix.qeye.DeviceListenerInterface;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.R;
import com.soldanix.qeye.commandlib.Cmd_0203;

import java.util.List;

/**
 * Splash界面，3秒后进入主界面
 */
public class SplashActivity extends BaseActivity {

	private WifiManager wifiManager ;
	private SharedPreferences preferences;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Fullscreen and portrait are requested before setContentView so the splash layout is not
        // first drawn with a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        
        preferences = getSharedPreferences("SSID_PWD", Context.MODE_PRIVATE);
        // The empty default stands for "no saved ssid", and the length check below then skips the
        // scan branch.
        String ssid = preferences.getString("ssid", "");
		
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// No branch changes this value, so the main screen always opens after three seconds.
		long delayTime = 3000;
		
		// getSSID may return the name in quotes, and the substring test matches either way.
		if (wifiInfo.getSSID() != null
				&& wifiInfo.getSSID().contains("Q_EYE_")) {
			Log.e("FUCK", "-0-----------1");
			// 有wifi连接，并且是宠眼，当前连接即是可用连接
			OwlEye owlEye = OwlEye.getInstance();
			owlEye.netID = wifiInfo.getNetworkId();
			// netID must be set before onResume here. This activity's own onResume calls onResume
			// on OwlEye again.
			owlEye.onResume();
		} else if (ssid.length() > 0 && wifiManager.isWifiEnabled()) {
			Log.e("FUCK", "-0-----------2");
			// 有保存的ssid，并且wifi处于开启状态
			List<ScanResult> scanResults = wifiManager.getScanResults();
			for (ScanResult scanResult : scanResults) {
				// Scan results carry the bare SSID, while the configured list below uses the
				// quoted form; the saved network in range must be a camera's (Q_EYE_).
				if (ssid.equals(scanResult.SSID)
						&& scanResult.SSID.contains("Q_EYE_")) {
					System.out.println("aaaaaaaaaa-------------周围存在ssid："+ssid);
					List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
					for (WifiConfiguration wificonfiguration : wifiList) {
						// The network must be configured on the phone and must not be the current
						// connection. For example, saved ssid Q_EYE_A is compared as "\"Q_EYE_A\""
						// against both.
						if (("\"" + ssid + "\"").equals(wificonfiguration.SSID)
								&& !("\"" + ssid + "\"").equals(wifiInfo.getSSID())
								) {
							OwlEye owlEye = OwlEye.getInstance();
							owlEye.netID = wificonfiguration.networkId;
							owlEye.onResume();
							System.out.println("aaaaaaaa-----------------重连wifi:"+wificonfiguration.networkId);
						}
					}
				}
			}
		}
        
        
        /**
         * 推迟三秒启动主界面
         */
        Handler handler = new Handler();
        // The Splash runnable runs on this thread's looper after the delay, whatever the Wi-Fi
        // branches found.
        handler.postDelayed(new Splash(), delayTime);
        
        
        // Only the socket listener is registered here. The SSID listener is added later from
        // inside its callback.
        Device.instance().addListener("STATE_SOCKET_CONNECTED", socketConnectListener);
        
        Device.instance().setOnDeviceListener(onDeviceListener);
    }
    
    /**
     * Same update as the SSID-loaded path below: save the ssid, then keep the last matching
     * configured networkId.
     */
    private Device.OnDeviceListener onDeviceListener= new Device.OnDeviceListener() {
		
		@Override
		public void getSsidAndPassword(String ssid, String password) {
			preferences.edit().putString("ssid", ssid).commit();
			
			List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
			if (wifiList != null)
			for (WifiConfiguration wificonfiguration : wifiList) {
				if (("\"" + ssid + "\"").equals(wificonfiguration.SSID)
						) {
					OwlEye owlEye = OwlEye.getInstance();
					owlEye.netID = wificonfiguration.networkId;
				}
			}
		}
	};
    
    private DeviceListenerInterface socketConnectListener = new DeviceListenerInterface() {
		
		@Override
		public void onStateMachineChanged(String key, Object value) {
			// The value is cast to Boolean, so only a true connected state starts the request. The
			// SSID listener is added before requestSSID so the reply cannot arrive before a
			// listener exists.
			if ((Boolean)value) {
				Device.instance().addListener("STATE_SSID_LOADED", ssidLoadedListener);
				Device.instance().requestSSID();
			}
		}
	};
	
	private DeviceListenerInterface ssidLoadedListener = new DeviceListenerInterface() {
		
		@Override
		public void onStateMachineChanged(String key, Object value) {
			// The STATE_SSID_LOADED value is cast to Cmd_0203, and the SSID is read from it.
			Cmd_0203 cmd = (Cmd_0203)value;
			
			String ssid = cmd.getSsid();
			preferences.edit().putString("ssid", ssid).commit();
			
			List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
			if (wifiList != null)
			for (WifiConfiguration wificonfiguration : wifiList) {
				if (("\"" + ssid + "\"").equals(wificonfiguration.SSID)
						) {
					OwlEye owlEye = OwlEye.getInstance();
					owlEye.netID = wificonfiguration.networkId;
				}
				
			}
		}
	};
    
    protected void onPause() {
		
		// OwlEye is paused before the superclass call, the reverse of onResume's order.
		OwlEye owlEye = OwlEye.getInstance();
	    
	    owlEye.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		OwlEye owlEye = OwlEye.getInstance();
	    
	    owlEye.onResume();
	}
	
	@Override
	protected void onStop() {
		
		OwlEye owlEye = OwlEye.getInstance();
	    
	    owlEye.onStop();
		super.onStop();
	}


    
    @Override
    protected void onDestroy() {
    	// Unregisters both Device listeners so the singleton no longer calls into this destroyed
    	// activity.
    	Device.instance().removeListener(socketConnectListener);
    	Device.instance().removeListener(ssidLoadedListener);
    	super.onDestroy();
    }
    
    /**
     * 打开主界面
     */
    private void openMainActivity() {
        
    	Intent startIntent = new Intent(this, MainActivity.class);
    	startActivity(startIntent);
    	
    	// Finishing removes the splash from the back stack, so Back on the main screen does not
    	// return here.
    	finish();
    }
    
    /**
     * Delayed task posted in onCreate that only opens the main screen.
     */
    class Splash implements Runnable {

		@Override
		public void run() {
			openMainActivity();
		}
    	
    }
}
