/*
 * Builds the save-SSID request body in the 100-byte layout that Cmd_0203 reads, and records the
 * one-byte reply.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.qeye.command.CmdBase;

import java.io.UnsupportedEncodingException;

/**
 * @see CmdBase
 * 保存WIFI SSID
 *
 */
public class Cmd_0204 extends CmdBase {

	private String ssid;
	private String pwd;
	private boolean isSucceed;

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	@Override
	public void updateByData(byte[] netdata) {
		// Only a first byte of 1 counts as success.
		if (netdata[0]==1) {
			isSucceed =true;
		}
	}
	/**
	 * Both setters must run first, because a null value throws. Each value is UTF-8 encoded and
	 * cut to 50 bytes. Shorter values leave zero bytes after them, and these end the string when
	 * it is read back.
	 */
	@Override
	public byte[] getNetData(){
		byte[] data = new byte[100];
		
		byte [] ssidbyte;
		byte [] pwdbyte;
		
		try {
			ssidbyte = ssid.getBytes("UTF8");
			pwdbyte= pwd.getBytes("UTF8");
			
			for(int j=0;j<Math.min(ssidbyte.length, 50);j++) {
				data[j] = ssidbyte[j];
			}
			
			for(int i=0;i<Math.min(pwdbyte.length, 50);i++) {
				data[i+50] = pwdbyte[i];
			}
			
			return data;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	
	}
	
	public boolean isSucceed() {
		return isSucceed;
	}	

}
