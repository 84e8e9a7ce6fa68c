package com.raltafen.android.app.ansta.data;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic for the ranges of the settings.
 */
public final class DateUtils {

	/**
	 * The moment that many days before now, time of day kept; daysAgo(0) is now.
	 */
	public static Date daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c.getTime();
	}
}
