/*
 * Status command: decodes the shared status body and sends no body.
 */
package com.soldanix.qeye.commandlib;

/**
 * @see CmdMsg
 * 状态信息
 */

public class Cmd_0401 extends CmdMsg {

	@Override
	public byte[] getNetData() {
		
		return null;
	}
}
