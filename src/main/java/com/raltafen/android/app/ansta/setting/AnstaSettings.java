/*
 * Holds one profile's call-log display settings and copies them to and from SharedPreferences and
 * Bundles under keys built from the inherited prefix, calling the superclass first each time. The
 * range fields feed getRangeStartTime and getRangeEndTime, which turn rangeType into
 * epoch-millisecond bounds. Both readers use the same defaults: range bounds -1, rounding -1,
 * sortOrder 2, sortBy 4, groupBy 2, rangeType 0, billing day 1 and displayZero true.
 */
package com.raltafen.android.app.ansta.setting;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.raltafen.android.app.ansta.data.DateUtils;
import com.prisavik.android.app.quickcontact.settings.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class AnstaSettings extends Settings {

	/**
	 * Shared yyyy-MM-dd format used by the settings UI and the date picker listener to show and
	 * parse custom range days.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * Epoch milliseconds of the custom range; -1 means unset.
	 */
	public long rangeStart;
	public long rangeEnd;

	public int rounding;
	public int sortOrder;
	public int sortBy;
	public int groupBy;
	/**
	 * 0 all time, 1 last week, 2 last month, 3 custom dates, 4 billing cycle, as mapped by the
	 * settings UI radio group.
	 */
	public int rangeType;
	/**
	 * Day of the month on which the billing cycle starts; read only when rangeType is 4.
	 */
	public int billingStartDate;
	public boolean displayZero;

	public AnstaSettings(String profile) {
		super(profile);
	}

	/**
	 * Returns the picked end time for a custom range (type 3), otherwise the
	 * time of <code>DateUtils.daysAgo(0)</code>; -1 for unknown types.
	 */
	public final long getRangeEndTime() {
		long end = -1L;
		switch (rangeType) {
		case 3:
			end = rangeEnd;
			break;

		case 0:
		case 1:
		case 2:
		case 4:
			end = DateUtils.daysAgo(0).getTime();
			break;

		default:
		}
		return end;
	}

	@Override
	public final void writeTo(SharedPreferences.Editor e) {
		super.writeTo(e);

		// Longs are stored as decimal strings and read back with Long.parseLong, so the stored
		// text must stay numeric.
		e.putString(prefix + "ansta.range.start", Long
				.toString(rangeStart));
		e.putString(prefix + "ansta.range.end", Long
				.toString(rangeEnd));

		e.putInt(prefix + "ansta.rounding", rounding);
		e.putInt(prefix + "ansta.sort.order", sortOrder);
		e.putInt(prefix + "ansta.sort.by", sortBy);
		e.putInt(prefix + "ansta.group.by", groupBy);
		e.putInt(prefix + "ansta.range.type", rangeType);
		e.putInt(prefix + "ansta.billing.start.date",
				billingStartDate);
		e.putBoolean(prefix + "ansta.display.zero", displayZero);
	}

	@Override
	public final void readFrom(SharedPreferences p) {
		super.readFrom(p);

		// These defaults match restore(Bundle); keep the two lists in step when adding a field.
		rangeStart = Long.parseLong(p.getString(prefix
				+ "ansta.range.start", "-1"));
		rangeEnd = Long.parseLong(p.getString(prefix
				+ "ansta.range.end", "-1"));

		rounding = p.getInt(prefix + "ansta.rounding", -1);

		sortOrder = p.getInt(prefix + "ansta.sort.order", 2);
		sortBy = p.getInt(prefix + "ansta.sort.by", 4);
		groupBy = p.getInt(prefix + "ansta.group.by", 2);
		rangeType = p.getInt(prefix + "ansta.range.type", 0);
		billingStartDate = p.getInt(prefix
				+ "ansta.billing.start.date", 1);
		displayZero = p.getBoolean(prefix + "ansta.display.zero", true);
	}

	@Override
	public final void writeTo(Bundle b) {
		super.writeTo(b);

		b.putString(prefix + "ansta.range.start", Long
				.toString(rangeStart));
		b.putString(prefix + "ansta.range.end", Long
				.toString(rangeEnd));
		b.putInt(prefix + "ansta.rounding", rounding);
		b.putInt(prefix + "ansta.sort.order", sortOrder);
		b.putInt(prefix + "ansta.sort.by", sortBy);
		b.putInt(prefix + "ansta.group.by", groupBy);
		b.putInt(prefix + "ansta.range.type", rangeType);
		b.putInt(prefix + "ansta.billing.start.date",
				billingStartDate);
		b.putBoolean(prefix + "ansta.display.zero", displayZero);
	}

	/**
	 * Returns the start time of the selected range, or -1 for all time.
	 * 
	 * @throws UnsupportedOperationException
	 *             if invoked on an unsupported range type.
	 */
	public final long getRangeStartTime() {
		long t;

		switch (rangeType) {
		case 3:
			t = rangeStart;
			break;

		// Preset ranges count back whole days through DateUtils.daysAgo: 7 for last week, 30 for
		// last month.
		case 1:
			t = DateUtils.daysAgo(7).getTime();
			break;

		case 2:
			t = DateUtils.daysAgo(30).getTime();
			break;

		case 0:
			t = -1L;
			break;

		// Start of the current billing cycle, keeping the current time of day. With billing day
		// 10: on the 15th it gives the 10th of this month, on the 5th the 10th of last month, and
		// on the 10th itself one month back. In January, setting the month to -1 rolls to December
		// of the previous year because the default Calendar is lenient.
		case 4:
			Calendar rightNow = Calendar.getInstance();
			int day = rightNow.get(Calendar.DAY_OF_MONTH);

			if (day == billingStartDate) {
				rightNow.add(Calendar.MONTH, -1);
			} else if (day > billingStartDate) {
				rightNow.set(Calendar.DAY_OF_MONTH, billingStartDate);
			} else if (day < billingStartDate) {
				rightNow.set(Calendar.DAY_OF_MONTH, billingStartDate);
				rightNow.set(Calendar.MONTH, rightNow.get(Calendar.MONTH) - 1);
			}
			t = rightNow.getTimeInMillis();
			break;

		default:
			// Any type outside 0 to 4 throws, whereas getRangeEndTime returns -1 for such types.
			throw new UnsupportedOperationException("");
		}

		return t;
	}

	@Override
	public final void restore(Bundle b) {
		super.restore(b);
		// A missing range string falls back to "-1" before parsing, matching the readFrom
		// defaults.
		String start = b.getString(prefix + "ansta.range.start");
		this.rangeStart = Long.parseLong(start != null ? start : "-1");

		String end = b.getString(prefix + "ansta.range.end");
		this.rangeEnd = Long.parseLong(end != null ? end : "-1");

		this.rounding = b.getInt(prefix + "ansta.rounding", -1);

		this.sortOrder = b.getInt(prefix + "ansta.sort.order", 2);
		this.sortBy = b.getInt(prefix + "ansta.sort.by", 4);
		this.groupBy = b.getInt(prefix + "ansta.group.by", 2);
		this.rangeType = b
				.getInt(prefix + "ansta.range.type", 0);
		this.billingStartDate = b.getInt(prefix
				+ "ansta.billing.start.date", 1);
		this.displayZero = b.getBoolean(prefix
				+ "ansta.display.zero", true);

	}

}
