/*
 * Maps a year/month/day string to whole days before now: 0, 1 or 2 within the first, second or
 * third day, and 3 for older or future dates.
 */
package com.soldanix.base.util;

import java.util.Calendar;
import java.util.Date;

public final class TimeUtils {
	public static int getIntTime(String dateText) {
		int daysAgo = 3;
		Calendar c = Calendar.getInstance();
		Date now = c.getTime();
		String[] parts = dateText.split("/");
		int year = Integer.parseInt(parts[0]);
		int month = Integer.parseInt(parts[1]);
		int day = Integer.parseInt(parts[2]);

		// The Date constructor takes local midnight, so today's date checked at 10:00 gives 36000
		// seconds and returns 0.
		Date other = new Date(year - 1900, month - 1, day);

		long elapsedSeconds = (now.getTime() - other.getTime()) / 1000;

		if (elapsedSeconds < 0) {
			daysAgo = 3;
		} else if (elapsedSeconds < 86400) {
			daysAgo = 0;
		} else if (elapsedSeconds < 172800) {
			daysAgo = 1;
		} else if (elapsedSeconds < 259200) {
			daysAgo = 2;
		}

		return daysAgo;
	}
}
