/*
 * Command 0103, which CmdList names zoom-in; it sends a header-only frame and ignores any reply
 * body.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.qeye.command.CmdBase;

/**
 * 拉近视距
 * @see CmdBase
 *
 */
public class Cmd_0103 extends CmdBase{
	@Override
	public void updateByData(byte[] netdata) {}

	@Override
	public byte[] getNetData() {
		return null;
	}
}
