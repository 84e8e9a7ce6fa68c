package com.raltafen.android.app.ansta.data;

import java.text.SimpleDateFormat;

/**
 * This class is for shared code about how to format dates. Commonly used
 * formatters are defined here.
 */
public final class DateFormats {
	/** Format date as "yyyy-MM-dd" */
	public final static SimpleDateFormat dayFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	/** Format date as "yyyy-MM-dd HH:mm" */
	public final static SimpleDateFormat minuteFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
}
