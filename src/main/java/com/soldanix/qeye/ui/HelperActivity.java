/*
 * Full-screen page with a translucent status bar and a ProgressWebView that loads the URL from the
 * helepath string resource, with JavaScript enabled. The title-bar back button and the system back
 * key both just finish the activity. It forwards resume, pause and stop to OwlEye and registers on
 * each resume the same pair of Device listeners as the help menu. One listener stores the SSID and
 * records the ID of the matching saved Wi-Fi network, and the other switches the device to the
 * video screen when it connects.
 */
package com.soldanix.qeye.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanix.base.ui.BaseActivity;
import com.soldanix.qeye.Device;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.R;
import com.soldanix.qeye.net.SystemStatusManager;

import java.util.List;

public class HelperActivity extends BaseActivity {
	private final int D_LOADING = 1;
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The status bar is made translucent before the layout is inflated.
		setTranslucentStatus();
		setContentView(R.layout.activity_helper);
		findViewById(R.id.btn_menu_click).setVisibility(View.GONE);
		findViewById(R.id.btn_back_click).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The cast requires that the view with this id in the layout is a ProgressWebView.
		ProgressWebView myWebView = (ProgressWebView) findViewById(R.id.helper_web_view);
		WebSettings webSetting = myWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		
		// The "" + concatenation turns the CharSequence resource into a String URL.
		String url = "" + getResources().getText(R.string.helepath);
		
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to a browser; its onPageFinished does nothing.
		myWebView.setWebViewClient(webViewClient);
		myWebView.loadUrl(url);
		
	}
	
	/**
	 * 设置状态栏背景为透明
	 * 
	 * @TargetApi 当版本号大于等于Build.VERSION_CODES.KITKAT也就是4.4时会运行括号内的方法
	 */
	private void setTranslucentStatus() {
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT) on, so older versions skip the
		// window flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
		}
		// The tint manager is set up on every version and given Color.TRANSPARENT as its tint.
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(Color.TRANSPARENT);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		ProgressDialog dialog = null;
		switch (id) {
		case D_LOADING:
			dialog = new ProgressDialog(this);
			dialog.setCancelable(false);
			dialog.setMessage("" + getResources().getText(R.string.loading));
			break;
		}
		return dialog;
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
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onResume();
		Device.instance().setOnDeviceListener(mDeviceListener);
		Device.instance().setOnConnectedListener(onConnectedListener);
	}
	
	@Override
	protected void onPause() {
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onPause();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back closes this page directly and returns to the screen below it.
		finish();
	}

	private WebViewClient webViewClient = new WebViewClient() {
		public void onPageFinished(WebView view, String url) {
		};
	};
	
	 private Device.OnDeviceListener mDeviceListener = new Device.OnDeviceListener() {

			@Override
			public void getSsidAndPassword(String ssid, String password) {
				// The SSID is committed synchronously; the password is not kept.
				SharedPreferences sp = getSharedPreferences("SSID_PWD", Context.MODE_PRIVATE);
				sp.edit().putString("ssid", ssid).commit();
				//记录同名已保存网络的ID
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				// Saved SSIDs are quoted, hence the quoting below; a null list matches none.
				List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
				if (wifiList != null)
				for(WifiConfiguration wifi : wifiList){
					// Matching compares with the quoted SSID, and the last saved network with that
					// name sets netID.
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
				// On connection the device is switched to the video screen.
				Device.instance().setActivity(R.id.main_btn_video);
			}
		};
}
