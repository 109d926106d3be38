/*
 * Holds two small helpers: one measures a zero-terminated byte string, and one formats epoch
 * milliseconds with a pattern.
 */
package com.soldanix.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilOther {

	/**
	 * 以0结尾的字符串长度: 第一个0的位置, 没有0时为数组长度
	 */
	public static int getCharLength(byte[] bytes) {
		// For example, {'a','b',0,'c'} gives 2, and an empty array gives 0.
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == 0)
				return i;
		}
		return bytes.length;
	}

	/**
	 * 按格式输出毫秒时间
	 */
	public static String timeFormat(long time, String format) {
		// A new formatter is built on each call and uses the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(time));
	}
}
