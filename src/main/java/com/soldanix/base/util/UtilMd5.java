/*
 * Returns the MD5 of a byte array as 32 lowercase hex characters, or an empty string when MD5 is
 * unavailable.
 */
package com.soldanix.base.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UtilMd5 {

	/**
	 * 32位小写MD5
	 */
	public static String getMd532(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask makes the byte unsigned, so for example -1 is printed as "ff" and not
				// as a negative value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
}
