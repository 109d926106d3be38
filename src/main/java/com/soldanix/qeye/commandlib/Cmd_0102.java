/*
 * Reply to the stop-recording command: it keeps the received body and reports a stop when the
 * first byte is 1.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.qeye.command.CmdBase;

/**
 * 停止录影
 * @see CmdBase
 *
 */
public class Cmd_0102 extends CmdBase {
	byte[] bytes;
	@Override
	public void updateByData(byte[] netdata) {
		bytes=netdata;
	}

	@Override
	public byte[] getNetData() {
		return null;
	}
	/**
	 * False before any body has arrived, and false for any first byte other than 1.
	 */
	public boolean isStop() {
		if (bytes!=null) {
			if (1==bytes[0]) {
				return true;
			}
		}
		return false;
	}

}
