/*
 * Decodes the file-list reply, a run of 67-byte entries, into FileCell objects and splits them
 * into an ordinary list and a read-only (emergency) list. updateByData slices the body into
 * entries and calls updateDoc for each one. updateDoc calls setFileOrder to derive a numeric order
 * value from the name bytes.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.base.util.UtilMath;
import com.soldanix.base.util.UtilOther;
import com.soldanix.qeye.command.CmdBase;
import com.soldanix.qeye.model.FileCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取数据列表
 */
public class Cmd_0301 extends CmdBase {
	private List<FileCell> ordinaryList = new ArrayList<>();
	private List<FileCell> emergencyList = new ArrayList<>();
	private final int ENTRY_LENGTH = 67;
	public List<FileCell> getOrdinaryList() {
		return ordinaryList;
	}
	public List<FileCell> getEmergencyList() {
		return emergencyList;
	}
	@Override
	public void updateByData(byte[] netdata) {
		// Only whole entries are read, so a 140-byte body gives two entries and its last 6 bytes
		// are ignored. The lists are never cleared, so each decode adds to them.
		int count = netdata.length/ENTRY_LENGTH;
		for (int j = 0; j < count; j++) {
			byte[] netdataDoc = new byte[ENTRY_LENGTH];
			System.arraycopy(netdata, ENTRY_LENGTH*j, netdataDoc, 0, ENTRY_LENGTH);
			FileCell file = updateDoc(netdataDoc);
			if (!file.isReadOnly()) {
				ordinaryList.add(file);
			}else {
				emergencyList.add(file);
			}
		}
	}
	/**
	 * Entry layout: id at bytes 0 to 1, name at 2 to 51, size at 52 to 55, then year, month, day
	 * and hour as two-byte values at 56 to 63. The read-only flag sits at byte 66.
	 */
	public FileCell updateDoc(byte[] netdata) {
		FileCell file = new FileCell();
		// 文件id
		byte[] idBytes = new byte[2];
		System.arraycopy(netdata, 0, idBytes, 0, 2);
		int fileid = UtilMath.bigEndianInt(idBytes);
		file.setId(fileid);
		// 文件名
		byte[] nameBytes = new byte[50];
		System.arraycopy(netdata, 2, nameBytes, 0, 50);
		int length = UtilOther.getCharLength(nameBytes);
		// The name is decoded with the platform's default charset and then trimmed.
		String filename = new String(nameBytes, 0, length).trim();
		file.setName(filename);
		// 文件大小
		byte[] sizeBytes = new byte[4];
		System.arraycopy(netdata, 52, sizeBytes, 0, 4);
		int size = (int) UtilMath.bigEndianLong(sizeBytes);
		file.setSize(size);
		// 文件时间
		byte[] yearBytes = new byte[2];
		System.arraycopy(netdata, 56, yearBytes, 0, 2);
		short year = (short) UtilMath.bigEndianInt(yearBytes);
		byte[] monthBytes = new byte[2];
		System.arraycopy(netdata, 58, monthBytes, 0, 2);
		short month = (short) UtilMath.bigEndianInt(monthBytes);
		byte[] dayBytes = new byte[2];
		System.arraycopy(netdata, 60, dayBytes, 0, 2);
		short mday = (short) UtilMath.bigEndianInt(dayBytes);
		byte[] hourBytes = new byte[2];
		System.arraycopy(netdata, 62, hourBytes, 0, 2);
		short hour = (short) UtilMath.bigEndianInt(hourBytes);
		// Hours below 10 get a leading zero, so 7 becomes "07".
		String shour = hour + "";
		if (hour < 10) {
			shour = "0" + shour;
		}
		String minute="";
		// The minute is taken from name characters 12 and 13. It stays empty for names of 13
		// characters or fewer.
		if (filename.length()>13) {
			minute = filename.substring(12, 14);
		}
		String time=year+"."+month+"."+mday+" "+shour+":"+minute;
		file.setTime(time);
		setFileOrder(file, nameBytes);
		file.setState(FileCell.DOC_NONE);
		// Only a flag of 1 marks the file read-only.
		if(netdata[66]==1){
			file.setReadOnly(true);
		}
		else {
			file.setReadOnly(false);
		}
		return file;
	}
	/**
	 * Takes name bytes 2 to 14 and zeroes underscores and every byte from the first dot onward. It
	 * then folds the 13 bytes from left to right as order = order × 10 + byte, using each byte's
	 * raw value.
	 */
	private void setFileOrder(FileCell file,byte[] filename) {
		byte[] orderDigits = new byte[13];
		System.arraycopy(filename, 2, orderDigits, 0, 13);
		boolean end=false;
		for (int j = 0; j < orderDigits.length; j++) {
			if (orderDigits[j]=='_') {
				orderDigits[j]=0;
			}
			if (orderDigits[j]=='.') {
				end=true;
			}
			if (end) {
				orderDigits[j]=0;
			}
		}
		long order=0;
		for (int j = 0; j < orderDigits.length; j++) {
			order=order*10+orderDigits[j];
		}
		file.setOrder(order);
	}
	@Override
	public byte[] getNetData() {
		return null;
	}
}
