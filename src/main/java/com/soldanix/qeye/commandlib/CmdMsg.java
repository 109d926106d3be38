/*
 * Decodes the device's status body, which the status and heartbeat commands share: card state,
 * recording state, current screen, the detection flag and the device time. Screen codes map to and
 * from the main screen's radio button IDs.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.base.util.UtilMath;
import com.soldanix.qeye.R;
import com.soldanix.qeye.command.CmdBase;

public class CmdMsg extends CmdBase{
	public static final int CARD_HAVE = 0;    //有卡
	public static final int CARD_NO = 1;   //没卡
	public static final int CARD_FORMAT_ERROR = 2;   //格式化错误
	public static final int CARD_INVALID=3;//无效卡
	public static final int CARD_FORMATING=4;//格式化中
	
	public static final int NO_RECORD=0;//没有录影
	public static final int RECORDING=1;//正常录影
	public static final int RECORDING_EMERGENCY=2;//紧急录影
	

	public static final int UI_VIDEO=0;//相机界面
	public static final int UI_DOC=1;//文件浏览界面
	public static final int UI_SETING=2;//设置界面
	public static final int UI_HELPER=3;//帮助界面
	
	private int cardState; // 卡状态 
	private int recordingState;  // 录制状态 
	protected byte activityId;    //当前界面   0:拍照界面，1：文件浏览界面；2：设置界面；3：帮助界面
	private boolean detectOpen;  // 转角检测是否开启
	private long time;  // 系统时间
	
	/**
	 * Minus eight hours in milliseconds, or -28,800,000, added to every decoded time.
	 */
	private int revise=1000*60*60*8*(-1);
	/**
	 * Needs at least eight body bytes: four single-byte fields, then a four-byte seconds count at
	 * bytes 4 to 7. Any nonzero detection byte counts as on.
	 */
	@Override
	public void updateByData(byte[] netdata) {
		cardState = netdata[0];  
		recordingState =netdata[1];  
		activityId= netdata[2];  //当前界面
		if (netdata[3]==0) {
			detectOpen=false;  // 转角检测是否开启
		}
		else {
			detectOpen=true;
		}
		byte[] timeBytes=new byte[4];
		System.arraycopy(netdata, 4, timeBytes, 0, 4);
		// Seconds become milliseconds before the offset is added, so 100 seconds gives 100,000 −
		// 28,800,000 = −28,700,000.
		time= UtilMath.bigEndianLong(timeBytes)*1000+revise; //  系统时间
		
	}

	@Override
	public byte[] getNetData() {
		// Sends no body; the heartbeat subclass overrides this.
		return null;
	}
	public int getCardState() {
		return cardState;
	}
	public int getRecordingState() {
		return recordingState;
	}
	public long getTime() {
		return time;
	}
	public boolean isDetectOpen() {
		return detectOpen;
	}
	/**
	 * Turns the screen code into the matching radio button ID. An unknown code returns 0.
	 */
	public int getActivityRadioId() {
		int id=0;
		switch (activityId) {
		case UI_VIDEO:
			id=R.id.main_btn_video;
			break;
		case UI_DOC:
			id=R.id.main_btn_doc;
			break;
		case UI_SETING:
			id=R.id.main_btn_setting;
			break;
		case UI_HELPER:
			id=R.id.main_btn_helper;
			break;
		default:
			break;
		}
		return id;
	}
	

}
