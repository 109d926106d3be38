/*
 * Builds the body of the save-settings request from values set one by one, and reads the device's
 * one-byte reply. The body uses the same 15-byte layout that Cmd_0202 decodes, so its getter and
 * setter types line up field for field.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.base.util.UtilMath;
import com.soldanix.qeye.command.CmdBase;

/**
 * @see CmdBase
 *
 */
public class Cmd_0201 extends CmdBase {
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
	private  byte detect;
	private  boolean isSucceed;

	/**
	 * Stored as 1 or 0, the form that byte 14 of the body takes.
	 */
	public void setDetect(boolean isOpen) {
		if (isOpen) {
			detect=1;
		}
		else {
			detect=0;
		}
	}
	public void setHour(short hour) {
		this.hour = hour;
	}
	public void setSound(byte sound) {
		this.sound = sound;
	}
	public void setGsensor(byte gsensor) {
		this.gsensor = gsensor;
	}
	public void setFileType(byte fileType) {
		this.fileType = fileType;
	}
	public void setFileTypeIndex(byte fileTypeIndex) {
		this.fileTypeIndex = fileTypeIndex;
	}
	public void setYear(short year) {
		this.year = year;
	}
	public void setMonth(short month) {
		this.month = month;
	}
	public void setDay(short day) {
		this.day = day;
	}

	public void setMinute(short minute) {
		this.minute = minute;
	}
	@Override
	public void updateByData(byte[] netdata) {
		// Only a first byte of 1 sets success. Nothing resets the flag, so a reused instance keeps
		// reporting true.
		if (netdata[0]==1) {
			isSucceed=true;
		}
	}
	@Override
	public byte[]  getNetData() {
		// 15 bytes in all. Sound, g-sensor, file type and its index sit at bytes 0 to 3. Year,
		// month, day, hour and minute follow at bytes 4 to 13, two bytes each from
		// UtilMath.getByte. The detection flag sits at byte 14. Fields that were never set go out
		// as zero.
		byte[] data={sound,gsensor,fileType,fileTypeIndex,
				UtilMath.getByte(year)[0],UtilMath.getByte(year)[1],
				UtilMath.getByte(month)[0],UtilMath.getByte(month)[1],
				UtilMath.getByte(day)[0],UtilMath.getByte(day)[1],
				UtilMath.getByte(hour)[0],UtilMath.getByte(hour)[1],
				UtilMath.getByte(minute)[0],UtilMath.getByte(minute)[1],detect};
		return data;
	}
	
	public boolean isSucceed() {
		return isSucceed;
	}

	
}
