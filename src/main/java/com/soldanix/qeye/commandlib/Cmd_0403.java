/*
 * Heartbeat: sends the current screen as one byte and decodes the status reply through the
 * inherited parser, which overwrites that screen code.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.qeye.R;

/**
 *  心跳
 */

public class Cmd_0403 extends CmdMsg{
	
	/**
	 * Inverse of getActivityRadioId. An unknown ID leaves the screen code unchanged.
	 */
	public void setActivity(int radioId) {
		switch (radioId) {
		case R.id.main_btn_video:
			activityId=UI_VIDEO;
			break;
		case R.id.main_btn_doc:
			activityId=UI_DOC;
			break;
		case R.id.main_btn_setting:
			activityId=UI_SETING;
			break;
		case R.id.main_btn_helper:
			activityId=UI_HELPER;
			break;
		default:
			break;
		}
	}
	
	@Override
	public byte[] getNetData() {
		byte[] activity= new byte[1];
		activity[0]= activityId;
		return activity; 
	}

}
