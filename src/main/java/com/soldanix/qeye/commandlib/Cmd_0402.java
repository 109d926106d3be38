/*
 * Format command: sends no body. The reply counts as success only when its first byte is 1, and
 * each decode resets the flag.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.qeye.command.CmdBase;

/**
 * 格式化磁盘
 *
 */

public class Cmd_0402 extends CmdBase {
	private boolean succeed;

	@Override
	public void updateByData(byte[] netdata) {
		if (netdata[0]==1) {
			succeed=true;
		}
		else {
			succeed=false;
		}
	}

	@Override
	public byte[] getNetData() {
		return null;
	}
	public boolean isSucceed() {
		return succeed;
	}
	
}
