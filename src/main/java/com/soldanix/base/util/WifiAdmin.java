/*
 * Wraps the system WifiManager so that callers can disconnect from, disable or forget a saved
 * network by its network id.
 */
package com.soldanix.base.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiAdmin {
	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// Taking the service from the application context keeps this object from holding on to an
		// activity.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 断开指定网络
	 */
	public void disconnectWifi(int netId) {
		mWifiManager.disableNetwork(netId);
		// Disabling first stops the system from joining that network again right after the
		// disconnect.
		mWifiManager.disconnect();
	}

	/**
	 * 禁用指定网络
	 */
	public void disableNetwork(int netId) {
		mWifiManager.disableNetwork(netId);
	}

	/**
	 * 删除指定网络配置
	 */
	public void removeWifi(int netId) {
		mWifiManager.removeNetwork(netId);
	}
}
