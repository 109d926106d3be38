package com.soldanix.qeye;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The phone has one Wi-Fi service. Robolectric gives each context its own WifiManager, and a
 * tab's activity (started through LocalActivityManager) gets a context of its own, so every
 * context is handed the first one made.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowPhoneContext extends ShadowContextImpl {
	/**
	 * Static, so the contexts of all tabs share one WifiManager. The resetter clears it between
	 * tests.
	 */
	private static Object wifiManager;

	@Override
	@Implementation
	protected Object getSystemService(String name) {
		// Only the Wi-Fi service is shared. Every other service comes per context as before.
		if (!Context.WIFI_SERVICE.equals(name)) {
			return super.getSystemService(name);
		}
		if (wifiManager == null) {
			wifiManager = super.getSystemService(name);
		}
		return wifiManager;
	}

	@Resetter
	public static void reset() {
		// Also clears ShadowContextImpl's own static state, then the shared manager.
		ShadowContextImpl.reset();
		wifiManager = null;
	}

	/**
	 * Its saved networks: updateNetwork refuses an id it does not hold and changes only what the
	 * update names, as Android merges it; Robolectric would replace the network, dropping its SSID.
	 */
	@Implements(WifiManager.class)
	public static class ShadowPhoneWifiManager extends ShadowWifiManager {
		@Override
		@Implementation
		protected int updateNetwork(WifiConfiguration config) {
			// A null config or an unknown network id gives -1, Android's failure value.
			WifiConfiguration saved = config == null ? null : getWifiConfiguration(config.networkId);
			if (saved == null) {
				return -1;
			}
			// An update that leaves the SSID null keeps the saved one. For example, changing only
			// the password keeps the network's name.
			if (config.SSID == null) {
				config.SSID = saved.SSID;
			}
			return super.updateNetwork(config);
		}

		/** With Wi-Fi off the saved networks can't be read: null, as Android's WifiManager gives. */
		@Override
		@Implementation
		protected List<WifiConfiguration> getConfiguredNetworks() {
			return isWifiEnabled() ? super.getConfiguredNetworks() : null;
		}
	}
}
