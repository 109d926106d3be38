/*
 * Thin wrappers over one private SharedPreferences file named qeye, fetched through the
 * application context on every call. Setters commit synchronously, so the value is written before
 * they return. Getters fall back to -1 for ints and false for booleans unless a default is passed.
 * Beyond the file name there is no instance state, so separate Preferences objects all share the
 * same data.
 */
package com.soldanix.qeye;

import android.content.Context;
import android.content.SharedPreferences;

import org.videolan.vlc.VLCApplication;

public class Preferences {
	private String preferencesName="qeye";
	/**
	 * base tool
	 * 
	 */
	public void setInt(String key, int value) {
		Context context = VLCApplication.getAppContext();
		SharedPreferences preferences = context.getSharedPreferences(
				preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		// commit writes to disk on the calling thread before returning, unlike apply, so avoid
		// calling this in tight loops on the UI thread.
		editor.commit();
	}

	public void setBool(String key, boolean value) {
		Context context = VLCApplication.getAppContext();
		SharedPreferences preferences = context.getSharedPreferences(
				preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public int getInt(String key) {
		Context context = VLCApplication.getAppContext();
		SharedPreferences preferences = context.getSharedPreferences(
				preferencesName, Context.MODE_PRIVATE);
		// A stored -1 can't be told apart from a missing key; use the two-argument form to choose
		// another default.
		return preferences.getInt(key, -1);
	}

	public int getInt(String key, int def) {
		Context context = VLCApplication.getAppContext();
		SharedPreferences preferences = context.getSharedPreferences(
				preferencesName, Context.MODE_PRIVATE);
		return preferences.getInt(key, def);
	}

	public void remove(String key) {
		Context context = VLCApplication.getAppContext();
		SharedPreferences preferences = context.getSharedPreferences(
				preferencesName, Context.MODE_PRIVATE);
		preferences.edit().remove(key).commit();
	}

	public boolean getBool(String key) {
		return getBool(key, false);
	}

	public boolean getBool(String key, boolean def) {
		Context context = VLCApplication.getAppContext();
		SharedPreferences preferences = context.getSharedPreferences(
				preferencesName, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, def);
	}
}
