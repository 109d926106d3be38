/*
 * Decodes the stored-SSID reply, a 100-byte body. The SSID sits in bytes 0 to 49 and the password
 * in bytes 50 to 99. Each ends at its first zero byte or after 50 bytes.
 */
package com.soldanix.qeye.commandlib;

import com.soldanix.base.util.O;
import com.soldanix.base.util.UtilMath;
import com.soldanix.qeye.command.CmdBase;

import java.nio.charset.StandardCharsets;

/**
 * @see CmdBase
 *
 */
public class Cmd_0203 extends CmdBase {
	/**
	 * Both start empty and are appended to, so a second decode on the same instance would append
	 * onto the first values.
	 */
	private String ssid="";
	private String pwd="";
	public String getSsid() {
		return ssid;
	}
	public String getPwd() {
		return pwd;
	}
	@Override
	public void updateByData(byte[] netdata) {
		// A wrong length is only logged. A body shorter than 100 bytes then fails while it is
		// indexed.
		if (netdata.length!=100) {
			O.o("error ssid data from QEye device");
		}
		for (int i = 0; i < 50; i++) {
			if (netdata[i]!=0) {
				ssid+=(char)UtilMath.getInt(netdata[i]);
			}
			else {
				break;
			}
		}
		// each byte became one char; the bytes are UTF-8, as the save command writes them
		ssid = new String(ssid.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (int i = 0; i < 50; i++) {
			if (netdata[i+50]!=0) {
				pwd+=(char)UtilMath.getInt(netdata[i+50]);
			}
			else {
				break;
			}
		}
		pwd = new String(pwd.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}
	@Override
	public byte[] getNetData(){
		
		return null;
	}

	
}
