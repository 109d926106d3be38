/*
 * Contract for every command: parse an incoming body and produce an outgoing one.
 */
package com.soldanix.qeye.command;

public abstract class CmdBase {
	public abstract void updateByData(byte[] netdata);
	public abstract byte[] getNetData();
}
