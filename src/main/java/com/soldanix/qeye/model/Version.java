/*
 * Holds device hardware and firmware version strings copied from a parsed Cmd_0501. It also has
 * helpers that read the app's own version name from PackageManager and a build time from string
 * resources.
 */
package com.soldanix.qeye.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.soldanix.qeye.R;
import com.soldanix.qeye.commandlib.Cmd_0501;

import java.io.Serializable;

public class Version implements Serializable {


	private static final long serialVersionUID = 2123886880254975128L;

	private String hwVersion;
	
	private String hwVersionTime;
	
	private String fwVersion;
	
	private String fwVersionTime;

	public String getHwVersion() {
		return hwVersion;
	}

	public String getHwVersionTime() {
		return hwVersionTime;
	}

	public String getFwVersion() {
		return fwVersion;
	}

	public String getFwVersionTime() {
		return fwVersionTime;
	}
	
	/**
	 * Looks up the running package's PackageInfo and returns its versionName. If the lookup throws
	 * NameNotFoundException, it prints the trace and returns the empty string.
	 */
	public String getAppVersion(Context context){
		String version = "";
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public String getAppVersionTime(Context context){
		return context.getString(R.string.version_time);
	}

	/**
	 * Concatenating with "" turns a null command field into the text "null" instead of null. Call
	 * this after the command has parsed its data.
	 */
	public void init(Cmd_0501 cmd) {
		
		hwVersion = cmd.getHwVersion() + "";
		
		hwVersionTime = cmd.getHwVersionTime() + "";
		
		fwVersion = cmd.getFwVersion() + "";
		
		fwVersionTime = cmd.getFwVersionTime() + "";
		
	}

}
