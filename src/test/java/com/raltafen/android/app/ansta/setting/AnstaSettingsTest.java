/*
 * Robolectric tests for AnstaSettings: how each range type becomes a start and end time, where a
 * billing cycle begins, and that every setting survives a round trip through a Bundle and through
 * SharedPreferences. Expected values come from the same clock, Calendar and default locale the
 * settings read, so the tests hold on any day.
 */
package com.raltafen.android.app.ansta.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AnstaSettingsTest {

	/**
	 * A profile with only the range type set, for the time getters.
	 */
	private static AnstaSettings range(int type) {
		AnstaSettings s = new AnstaSettings("t");
		s.rangeType = type;
		return s;
	}

	/**
	 * Two seconds of slack, since the settings read the clock apart from the test.
	 */
	private static void assertNear(long expected, long actual) {
		assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 2000);
	}

	@Test
	public void rangesStartAndEndWhereTheirTypeSays() {
		long now = System.currentTimeMillis();
		// -1 means no bound: type 0 has no start, and type 7 below has no end.
		assertEquals(-1L, range(0).getRangeStartTime());
		// Types 1 and 2 reach back 7 and 30 days.
		assertNear(now - 7 * 86400000L, range(1).getRangeStartTime());
		assertNear(now - 30 * 86400000L, range(2).getRangeStartTime());
		AnstaSettings picked = range(3);
		picked.rangeStart = 5;
		picked.rangeEnd = 9;
		// Type 3 passes the picked times through unchanged.
		assertEquals(5, picked.getRangeStartTime());
		assertEquals(9, picked.getRangeEndTime());
		assertNear(now, range(1).getRangeEndTime());
		assertEquals(-1L, range(7).getRangeEndTime());
		try {
			range(7).getRangeStartTime();
			throw new AssertionError("type 7 has no range");
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void billingCycleStartsOnTheLastStartDayBeforeToday() {
		Calendar today = Calendar.getInstance();
		int day = today.get(Calendar.DAY_OF_MONTH);
		// before, on and after today's day, whatever today is
		for (int start : new int[] { 1, 15, 28, day }) {
			AnstaSettings s = range(4);
			s.billingStartDate = start;
			Calendar begin = Calendar.getInstance();
			begin.setTimeInMillis(s.getRangeStartTime());
			Calendar month = (Calendar) today.clone();
			// Moving to the 1st before stepping back a month keeps the step from overflowing, e.g.
			// from 31 March.
			month.set(Calendar.DAY_OF_MONTH, 1);
			// A start day on or after today has not yet come this month, so the cycle began last
			// month; on the 15th, a start of 15 means the 15th of last month.
			if (day <= start) {
				month.add(Calendar.MONTH, -1);
			}
			// The day is clamped to the month's length (start 31 in a 30-day month lands on the
			// 30th), and the start keeps the current hour.
			assertEquals("start " + start, Arrays.asList(month.get(Calendar.YEAR), month.get(Calendar.MONTH),
					Math.min(start, month.getActualMaximum(Calendar.DAY_OF_MONTH)), today.get(Calendar.HOUR_OF_DAY)),
					Arrays.asList(begin.get(Calendar.YEAR), begin.get(Calendar.MONTH),
							begin.get(Calendar.DAY_OF_MONTH), begin.get(Calendar.HOUR_OF_DAY)));
		}
	}

	/**
	 * Sixteen values in one list, language last, so one assertEquals compares whole settings.
	 */
	private static List<Object> values(AnstaSettings s) {
		return Arrays.asList(s.rangeStart, s.rangeEnd, s.rounding, s.sortOrder, s.sortBy, s.groupBy, s.rangeType,
				s.billingStartDate, s.displayZero, s.textSize, s.fullScreen, s.useGroup, s.displayOption,
				s.sortingField, s.keyTheme, s.resolveLanguage());
	}

	@Test
	public void settingsGoToPreferencesAndBundlesAndBack() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("p", 0);
		AnstaSettings fresh = new AnstaSettings("alone");
		fresh.readFrom(prefs);
		String lang = Locale.getDefault().getLanguage();
		// Preference defaults; the language falls back to the device locale's.
		assertEquals(Arrays.asList(-1L, -1L, -1, 2, 4, 2, 0, 1, true, 14, true, false, 4, 0, 0, lang), values(fresh));
		fresh.restore(new Bundle());
		// An empty Bundle gives the same defaults except fullScreen false and useGroup true.
		assertEquals(Arrays.asList(-1L, -1L, -1, 2, 4, 2, 0, 1, true, 14, false, true, 4, 0, 0, lang), values(fresh));

		// Written under "alone." and read under "alone" below, and every value comes back, so both
		// names reach the same keys.
		AnstaSettings s = new AnstaSettings("alone.");
		s.restore(new Bundle());
		s.rangeStart = 100;
		s.rangeEnd = 200;
		s.rounding = 1;
		s.sortOrder = 1;
		s.sortBy = 3;
		s.groupBy = 1;
		s.rangeType = 4;
		s.billingStartDate = 9;
		s.displayZero = false;
		s.textSize = 18;
		s.fullScreen = true;
		s.useGroup = false;
		s.displayOption = 1;
		s.sortingField = 2;
		s.keyTheme = 1;
		Bundle b = new Bundle();
		s.writeTo(b);
		AnstaSettings fromBundle = new AnstaSettings("alone");
		fromBundle.restore(b);
		assertEquals(values(s), values(fromBundle));
		SharedPreferences.Editor e = prefs.edit();
		s.writeTo(e);
		// commit writes synchronously, so readFrom below sees the values.
		e.commit();
		AnstaSettings fromPrefs = new AnstaSettings("alone");
		fromPrefs.readFrom(prefs);
		assertEquals(values(s), values(fromPrefs));
		// another profile reads none of them
		AnstaSettings other = new AnstaSettings("embed");
		other.readFrom(prefs);
		// Only the first nine values, from rangeStart to displayZero, are compared; for those the
		// other profile gets the defaults.
		assertEquals(values(fresh).subList(0, 9), values(other).subList(0, 9));
	}
}
