/*
 * Parses a device reply into four text fields, each read from a fixed 10-byte slot at offsets 0,
 * 10, 20 and 30, so the payload must hold at least 40 bytes. The command only reads data, and
 * getNetData returns null, so it builds nothing to send.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.base.util.UtilOther;
import com.soldanix.qeye.command.CmdBase;

public class Cmd_0501 extends CmdBase {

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

	@Override
	public void updateByData(byte[] netdata) {
		hwVersion = getString(netdata, 0);
		hwVersionTime = getString(netdata, 10);
		fwVersion = getString(netdata, 20);
		fwVersionTime = getString(netdata, 30);
	}
	
	public String getString(byte [] bytes,int index){
		byte [] strBytes = new byte[10];
		System.arraycopy(bytes,index,strBytes,0,10);
		// The length from UtilOther.getCharLength limits how many of the 10 copied bytes become
		// text, and the result is then trimmed.
		int length = UtilOther.getCharLength(strBytes);
		return new String(strBytes,0,length).trim();
	}

	@Override
	public byte[] getNetData() {
		return null;
	}
	
	
	
}
