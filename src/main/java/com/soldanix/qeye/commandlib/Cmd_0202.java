/*
 * Decodes the load-settings reply into fields that the getters return, and sends no body. It reads
 * the same 15-byte layout that Cmd_0201 writes.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.base.util.UtilMath;
import com.soldanix.qeye.command.CmdBase;

/**
 * @see CmdBase
 *
 */
public class Cmd_0202 extends CmdBase {
	private  byte sound;
	private  byte gsensor;
	private  byte fileType;
	private  byte fileTypeIndex;
	private  short year;
	private  short month;
	private  short day;
	private  short hour;
	private  short minute;
	// 转角检测是否开启
	private  boolean detect;

	public boolean isDetectOpen() {
		return detect;
	}
	public short getHour() {
		return hour;
	}
	public  byte getSound() {
		return sound;
	}
	public  byte getGsensor() {
		return gsensor;
	}
	public  byte getFileType() {
		return fileType;
	}
	public  byte getFileTypeIndex() {
		return fileTypeIndex;
	}
	public short getYear() {
		return year;
	}
	public short getMonth() {
		return month;
	}
	public short getDay() {
		return day;
	}

	public short getMinute() {
		return minute;
	}
	
	/**
	 * Needs at least 15 bytes, or indexing fails. It reads four single bytes, then five two-byte
	 * values joined by UtilMath.getShort at bytes 4 to 13, then the detection flag.
	 */
	@Override
	public void updateByData(byte[] netdata) {
		sound=netdata[0];
		gsensor=netdata[1];
		fileType=netdata[2];
		fileTypeIndex=netdata[3];
		year=UtilMath.getShort(netdata[4], netdata[5]);
		month=UtilMath.getShort(netdata[6], netdata[7]);
		day=UtilMath.getShort(netdata[8], netdata[9]);
		hour=UtilMath.getShort(netdata[10], netdata[11]);
		minute=UtilMath.getShort(netdata[12], netdata[13]);
		// Any nonzero flag means detection is on, not only 1.
		if (netdata[14]==0) {
			detect= false;
		}
		else {
			detect=true;
		}
	}
	@Override
	public byte[] getNetData(){
		
		return null;
	}
	
}
