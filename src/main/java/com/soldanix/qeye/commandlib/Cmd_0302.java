/*
 * Requests a file's thumbnail by its two-byte id and decodes the reply. The reply holds the id at
 * bytes 0 to 1, the image size at 2 to 5 and the image bytes from 6 onward.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.base.util.UtilMath;
import com.soldanix.qeye.command.CmdBase;

/**
 * 获取文件略缩图
 */
public class Cmd_0302 extends CmdBase {
	private int id;
	private byte[] image;
	private int imageSize;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public byte[] getImage() {
		return image;
	}
	public int getImageSize() {
		return imageSize;
	}
	@Override
	public void updateByData(byte[] netdata) {
		byte[] idByte = new byte[2];
		System.arraycopy(netdata, 0, idByte, 0, 2);
		id = UtilMath.bigEndianInt(idByte);
		
		byte[] imageSizeByte = new byte[4];
		System.arraycopy(netdata, 2, imageSizeByte, 0, 4);
		imageSize = UtilMath.bigEndianInt(imageSizeByte);
		
		// A negative size, or one larger than the bytes present, yields an empty image. With a
		// 1006-byte body, a size of 1000 is copied but a size of 1001 is rejected.
		if (imageSize < 0 || imageSize > netdata.length - 6) {
			imageSize = 0;
			image = new byte[0];
			return;
		}
		image=new byte[imageSize];
		System.arraycopy(netdata, 6, image, 0, imageSize);
		return;
	}
	
	@Override
	public byte[] getNetData() {
		return UtilMath.nsShortToByteArr(id);
	}
}
