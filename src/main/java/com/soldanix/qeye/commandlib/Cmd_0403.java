package com.soldanix.qeye.commandlib;

import com.soldanix.qeye.R;

/**
 *  心跳
 */

public class Cmd_0403 extends CmdMsg{
	
	public void setActivity(int radioId) {
		switch (radioId) {
		case R.id.main_btn_video:
			activityId=0;
			break;
		case R.id.main_btn_doc:
			activityId=1;
			break;
		case R.id.main_btn_setting:
			activityId=2;
			break;
		case R.id.main_btn_helper:
			activityId=3;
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
