/*
 * Downloads a file in chunks. The request carries the file id and a position, and each reply
 * returns the id, an error flag, the position and the chunk.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.base.util.UtilMath;
import com.soldanix.qeye.command.CmdBase;

/**
 * 下载数据
 */
public class Cmd_0303 extends CmdBase {
	private byte[] data;
	private long index=0;
	private boolean error;
	private int fileId;
	public long getIndex() {
		return index;
	}
	public void setIndex(long ind) {
		this.index = ind;
	}
	public boolean isError() {
		return error;
	}
	public byte[] getData() {
		return data;
	}
	public int getFileId() {
		return fileId;
	}
	public void setFileId(int fileId) {
		this.fileId =fileId;
	}
	/**
	 * Reply layout: id at bytes 0 to 1, error flag at byte 2 (any nonzero value is an error),
	 * position at 3 to 6, and the chunk from byte 7 on. The body needs at least 7 bytes. A
	 * 1031-byte body yields a 1024-byte chunk.
	 */
	@Override
	public void updateByData(byte[] netdata) {
		byte[] idByte = new byte[2];
		System.arraycopy(netdata, 0, idByte, 0, 2);
		fileId = UtilMath.bigEndianInt(idByte);
		
		error = netdata[2] != 0;
		byte[] indexByte = new byte[4];
		System.arraycopy(netdata, 3, indexByte, 0, 4);
		index = UtilMath.bigEndianLong(indexByte);
		int dataLength=netdata.length-7;
		data = new byte[dataLength];
		System.arraycopy(netdata, 7, data, 0, dataLength);
		return;
	}
	
	@Override
	public byte[] getNetData() {
		// Six bytes: two for the id and four for the position. The position is a long, but only
		// four bytes go out.
		byte[] body = new byte[6];
		byte[] idByte = UtilMath.nsShortToByteArr(fileId);
		System.arraycopy(idByte, 0, body, 0, 2);
		
		byte[] indexBytes = UtilMath.nsIntToByteArr(index);
		System.arraycopy(indexBytes, 0, body, 2, 4);
		return body;
	}
}
