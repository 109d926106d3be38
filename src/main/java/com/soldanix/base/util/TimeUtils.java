package com.soldanix.base.util;

import java.util.Calendar;
import java.util.Date;

public final class TimeUtils {
	/**
	 * Returns 0, 1 or 2 for a "yyyy/M/d" date less than one, two or three days before now,
	 * measured from that date's local midnight; otherwise 3, which includes dates in the future.
	 */
	public static int getIntTime(String tempsamp) {
		int i = 3;
		Calendar c = Calendar.getInstance();
		Date now = c.getTime();
		// Fewer than three fields throws ArrayIndexOutOfBoundsException; a non-number throws
		// NumberFormatException.
		String[] temp = tempsamp.split("/");
		int year = Integer.parseInt(temp[0]);
		int month = Integer.parseInt(temp[1]);
		int day = Integer.parseInt(temp[2]);

		Date other = new Date(year - 1900, month - 1, day);

		long temp_time = (now.getTime() - other.getTime()) / 1000;

		if (temp_time < 0) {
			i = 3;
		} else if (temp_time < 86400) {
			i = 0;
		} else if (temp_time < 172800) {
			i = 1;
		} else if (temp_time < 259200) {
			i = 2;
		}

		return i;
	}
}
