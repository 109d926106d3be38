/*
 * Byte and bit conversions for binary fields. checkBit splits a byte into bits, least significant
 * first, and getInt sums them back as an unsigned 0 to 255 value that the endian readers build on;
 * getByte and the ns methods split numbers into big-endian byte arrays.
 */
package com.soldanix.base.util;

public class UtilMath {

	public static int[] checkBit(byte ch) {
		int[] bit = new int[8];
		byte check = 1;
		// Bit i lands in bit[i], so 5 gives {1,0,1,0,0,0,0,0}; the mask turns negative at bit 7
		// but still tests it.
		for (int i = 0; i < 8; i++) {
			if ((ch & check) == 0) {
				bit[i] = 0;
			} else {
				bit[i] = 1;
			}
			check = (byte) (check << 1);
		}
		return bit;
	}

	// 2进制（bit）转为10进制
	public static int getInt(int[] bit) {
		int sum = 0;
		for (int i = 0; i < bit.length; i++) {
			if (bit[i] == 1)
				sum += pow(2, i);
		}
		return sum;
	}

	// java中byte转为int的方法（由2进制（bit）转为10进制）
	public static int getInt(byte b) {
		// Yields the unsigned value, e.g. -1 becomes 255.
		int[] bit = checkBit(b);
		int sum = 0;
		for (int i = 0; i < 8; i++) {
			sum += bit[i] * pow(2, i);
		}
		return sum;
	}

	// 幂运算：x 的 n 次方
	public static int pow(int x, int n) {
		int result = 1;
		// An n of 0 or less returns 1; large results wrap around int.
		if (n == 0) {
			result = 1;
			return result;
		}
		else {
			for (int i = 0; i < n; i++) {
				result *= x;
			}
			return result;
		}
	}

	public static byte[] getByte(short num) {
		byte[] b = { (byte) (num >> 8), (byte) (num >> 0), };
		return b;
	}

	public static byte[] getByte(int num) {
		byte[] b = { (byte) (num >> 24), (byte) (num >> 16),
				(byte) (num >> 8), (byte) (num >> 0), };
		return b;
	}

	// 高低字节合并为一个short值
	public static short getShort(byte high, byte low) {
		int highnum = getInt(high);
		int lownum = getInt(low);
		// For example 0x12 and 0x34 give 0x1234; a high byte of 0x80 or more yields a negative
		// short.
		return (short) ((highnum << 8) + lownum);
	}

	public static int bigEndianInt(byte[] bbuf) {// 大端
		int value = 0;
		for (int i = 0; i < bbuf.length; i += 1) {
			// Bytes before the last four shift out of the int, e.g. {0,1,0} gives 256.
			value = (value << 8) + getInt(bbuf[i]);
		}
		return value;
	}

	public static long smallEndianInt(byte[] bbuf) {// 小端
		long value = 0;
		if (bbuf.length < 4) {
			return 0;
		}
		// Only the first four bytes are read, bbuf[0] as the lowest, so {1,0,0,0} gives 1; shorter
		// arrays give 0.
		for (int i = 3; i >= 0; i--) {
			value = (value << 8) + getInt(bbuf[i]);
		}
		return value;
	}

	/**
	 * 大端字节序
	 * 
	 * @param bbuf
	 */
	public static long bigEndianLong(byte[] bbuf) {
		long value = 0;
		for (int i = 0; i < bbuf.length; i++) {
			value = (value << 8) + getInt(bbuf[i]);
		}
		return value;
	}

	/**
	 * 将int转为长度为2的byte数组网络字节序，即大端字节序。
	 * */
	public static byte[] nsShortToByteArr(int i) {
		byte[] value = new byte[2];
		value[1] = (byte) i;
		value[0] = (byte) (i >> 8);
		return value;
	}

	/***
	 * 将int转为长度为4的byte数组网络字节序，即大端字节序。
	 * */

	public static byte[] nsIntToByteArr(long i) {
		byte[] value = new byte[4];

		value[3] = (byte) (i);
		value[2] = (byte) (i >> 8);
		value[1] = (byte) (i >> 16);
		value[0] = (byte) (i >> 24);
		return value;
	}

}
