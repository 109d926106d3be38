/*
 * Upgrade command: sends no body. Any nonzero first reply byte counts as success, and only 0
 * counts as failure.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.qeye.command.CmdBase;

/**
 * 升级
 */

public class Cmd_0404 extends CmdBase {
	private boolean success;

	@Override
	public void updateByData(byte[] netdata) {
		if (netdata[0]==0) { // 失败
			success=false;
		}
		else {
			success=true;
		}
	}

	@Override
	public byte[] getNetData() {
		return null;
	}
	public boolean isSuccess() {
		return success;
	}
	
}
