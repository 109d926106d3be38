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
	private final int Length = 67;
	public List<FileCell> getOrdinaryList() {
		return ordinaryList;
	}
	public List<FileCell> getEmergencyList() {
		return emergencyList;
	}
	@Override
	public void updateByData(byte[] netdata) {
		int count = netdata.length/Length;
		for (int j = 0; j < count; j++) {
			byte[] netdataDoc = new byte[Length];
			System.arraycopy(netdata, Length*j, netdataDoc, 0, Length);
			FileCell file = updateDoc(netdataDoc);
			if (!file.isReadOnly()) {
				ordinaryList.add(file);
			}else {
				emergencyList.add(file);
			}
		}
	}
	public FileCell updateDoc(byte[] netdata) {
		FileCell file = new FileCell();
		// 文件id
		byte[] id1 = new byte[2];
		System.arraycopy(netdata, 0, id1, 0, 2);
		int fileid = UtilMath.bigEndianInt(id1);
		file.setId(fileid);
		// 文件名
		byte[] filename1 = new byte[50];
		System.arraycopy(netdata, 2, filename1, 0, 50);
		int length = UtilOther.getCharLength(filename1);
		String filename = new String(filename1, 0, length).trim();
		file.setName(filename);
		// 文件大小
		byte[] filsz1 = new byte[4];
		System.arraycopy(netdata, 52, filsz1, 0, 4);
		int filsz = (int) UtilMath.bigEndianLong(filsz1);
		file.setSize(filsz);
		// 文件时间
		byte[] byte1 = new byte[2];
		System.arraycopy(netdata, 56, byte1, 0, 2);
		short year = (short) UtilMath.bigEndianInt(byte1);
		byte[] byte2 = new byte[2];
		System.arraycopy(netdata, 58, byte2, 0, 2);
		short month = (short) UtilMath.bigEndianInt(byte2);
		byte[] byte3 = new byte[2];
		System.arraycopy(netdata, 60, byte3, 0, 2);
		short mday = (short) UtilMath.bigEndianInt(byte3);
		byte[] byte4 = new byte[2];
		System.arraycopy(netdata, 62, byte4, 0, 2);
		short hour = (short) UtilMath.bigEndianInt(byte4);
		String shour = hour + "";
		if (hour < 10) {
			shour = "0" + shour;
		}
		String minute="";
		if (filename.length()>13) {
			minute = filename.substring(12, 14);
		}
		String time=year+"."+month+"."+mday+" "+shour+":"+minute;
		file.setTime(time);
		setFileOrder(file, filename1);
		file.setState(1);
		if(netdata[66]==1){
			file.setReadOnly(true);
		}
		else {
			file.setReadOnly(false);
		}
		return file;
	}
	private void setFileOrder(FileCell file,byte[] filename) {
		byte[] filename2 = new byte[13];
		System.arraycopy(filename, 2, filename2, 0, 13);
		boolean end=false;
		for (int j = 0; j < filename2.length; j++) {
			if (filename2[j]=='_') {
				filename2[j]=0;
			}
			if (filename2[j]=='.') {
				end=true;
			}
			if (end) {
				filename2[j]=0;
			}
		}
		long order=0;
		for (int j = 0; j < filename2.length; j++) {
			order=order*10+filename2[j];
		}
		file.setOrderType(order);
	}
	@Override
	public byte[] getNetData() {
		return null;
	}
}
