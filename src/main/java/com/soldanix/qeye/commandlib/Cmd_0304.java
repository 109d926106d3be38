/*
 * Asks the device to delete a file by its two-byte id. The reply echoes the id at bytes 0 to 1,
 * and any nonzero value at byte 2 flags an error.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.base.util.UtilMath;
import com.soldanix.qeye.command.CmdBase;

/**
 * 删除文件
 */
public class Cmd_0304 extends CmdBase {
	private boolean error;
	private int id;
	public boolean isError() {
		return error;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	@Override
	public void updateByData(byte[] netdata) {
		byte[] idByte = new byte[2];
		System.arraycopy(netdata, 0, idByte, 0, 2);
		id = UtilMath.bigEndianInt(idByte);
		
		error = netdata[2] != 0;
	}
	@Override
	public byte[] getNetData() {
		return UtilMath.nsShortToByteArr(id);
	}
	

}
