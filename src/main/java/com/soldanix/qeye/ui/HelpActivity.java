/*
 * Help menu with three buttons that open the web helper page, the phone model help page or the
 * WeChat page. Pause and stop are passed on to OwlEye. On resume recording is enabled, OwlEye is
 * resumed and two listeners are registered on the Device singleton. The device listener saves the
 * reported SSID to shared preferences and copies the ID of the matching saved Wi-Fi network into
 * OwlEye.netID. The connected listener switches the device to the video screen.
 */
package com.soldanix.qeye.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import com.soldanix.base.ui.BaseActivity;
import com.soldanix.qeye.Device;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.R;

import java.util.List;

public class HelpActivity extends BaseActivity {


	private final int D_LOADING = 1;
	

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);	
		initView();
	}
	
	private void initView(){
		// The back button of the shared title bar is hidden on this screen.
		findViewById(R.id.btn_back_click).setVisibility(View.GONE);
		findViewById(R.id.btn_helper).setOnClickListener(clickListener);
		findViewById(R.id.btn_phone).setOnClickListener(clickListener);
		findViewById(R.id.btn_weixin).setOnClickListener(clickListener);
	}

	@Override
	protected void onStop() {
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onStop();
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Device.instance().setHaveToRecord(true);
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onResume();
		// Both listeners are registered again on every resume, so they are set after returning
		// from any of the sub-screens.
		Device.instance().setOnDeviceListener(mDeviceListener);
		Device.instance().setOnConnectedListener(onConnectedListener);
	}
	
	@Override
	protected void onPause() {
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onPause();
		super.onPause();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		// Ids without a case fall through the switch and do nothing.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_helper:
				Intent helperIntent = new Intent(HelpActivity.this, HelperActivity.class);
				startActivity(helperIntent);
				break;
			case R.id.btn_phone:
				 // 选择机型监听
				Intent phoneIntent = new Intent(HelpActivity.this, PhoneHelperActivity.class);
				startActivity(phoneIntent);
				break;
			case R.id.btn_weixin:
				 // 微信公众号监听
				Intent weixinIntent = new Intent(HelpActivity.this, WeiXinActivity.class);
				startActivity(weixinIntent);
				break;
			}

		}
	};
	
	 private Device.OnDeviceListener mDeviceListener = new Device.OnDeviceListener() {

			@Override
			public void getSsidAndPassword(String ssid, String password) {
				SharedPreferences sp = getSharedPreferences("SSID_PWD", Context.MODE_PRIVATE);
				// commit() writes the SSID synchronously; the password argument is not stored.
				sp.edit().putString("ssid", ssid).commit();
				//记录同名已保存网络的ID
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
				// Saved networks list SSIDs wrapped in double quotes, so the name is quoted before
				// comparing. getConfiguredNetworks() can return null, for example with Wi-Fi off,
				// and then no network is matched.
				if (wifiList != null)
				for(WifiConfiguration wifi : wifiList){
					// If several saved networks share the name, each match overwrites netID, so
					// the last one in the list wins.
					if(("\"" + ssid + "\"").equals(wifi.SSID)){
						OwlEye owlEye = OwlEye.getInstance();
						owlEye.netID = wifi.networkId;
					}
				}
			}
		};
		private Device.OnConnectedListener onConnectedListener = new Device.OnConnectedListener() {

			@Override
			public void onConnected() {
				System.out.println("aaaaaaaaaaa-----------连接成功回调，发送界面切换命令");
				// Once a connection is reported, the device is told to show the video screen.
				Device.instance().setActivity(R.id.main_btn_video);
			}
		};

}
