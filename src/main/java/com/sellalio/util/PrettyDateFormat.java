/*
 * Formats epoch milliseconds with SimpleDateFormat in the default time zone. Today, yesterday and
 * the day before get a relative day name, and other days get the caller's pattern. Two helpers
 * give fixed date and date-time patterns.
 */
package com.sellalio.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PrettyDateFormat {
	private static final String[] DAY_NAMES = { "今天", "昨天", "前天" };

	/**
	 * Formats millis with recentFormat when it falls today, yesterday or the day before ("##" stands
	 * for 今天/昨天/前天), otherwise with otherFormat.
	 */
	public static String format(long millis, String recentFormat, String otherFormat) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(millis);
		Calendar today = Calendar.getInstance();
		// Compares the calendar day of millis with today, then steps today back one day, so at
		// most three checks are made. Future dates fall through to otherFormat.
		for (int i = 0; i < DAY_NAMES.length; i++) {
			if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
				// Quoting the name makes SimpleDateFormat print it literally. Example: "## HH:mm"
				// for yesterday at 09:05 gives "昨天 09:05".
				return new SimpleDateFormat(recentFormat.replace("##", "'" + DAY_NAMES[i] + "'"))
						.format(new Date(millis));
			}
			// Calendar.add rolls across year ends, so on Jan 1, Dec 31 counts as yesterday.
			today.add(Calendar.DAY_OF_YEAR, -1);
		}
		return new SimpleDateFormat(otherFormat).format(new Date(millis));
	}

	public static String format2Date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	public static String format2DateTimeString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}
}
