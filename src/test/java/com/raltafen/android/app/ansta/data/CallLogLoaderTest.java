/*
 * Robolectric tests for the call log loader, its sort comparator and the duration formatter. Each
 * test seeds calls with PhoneHost.addCall, changes fields of the shared AnstaSettings and then
 * reads loader.getCalls() and the loader's totals; a later getCalls reflects those changes without
 * building a new loader. setUp gives every test a fresh context, default settings and loader, and
 * groups() flattens the result into "date/duration" strings so whole lists compare in one
 * assertion.
 */
package com.raltafen.android.app.ansta.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.prisavik.android.app.quickcontact.util.ContactActions;
import com.raltafen.android.app.ansta.model.CallRecord;
import com.raltafen.android.app.ansta.model.DateGroup;
import com.raltafen.android.app.ansta.model.EntryGroup;
import com.raltafen.android.app.ansta.model.NameGroup;
import com.raltafen.android.app.ansta.setting.AnstaSettings;
import com.yang.android.ansta.PhoneHost;
import com.yang.android.ansta.stub.PhoneProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallLogLoaderTest {
	/**
	 * Call type codes from the platform's CallLog.Calls, shortened so each seeded call reads as
	 * one line.
	 */
	private static final int IN = CallLog.Calls.INCOMING_TYPE, OUT = CallLog.Calls.OUTGOING_TYPE,
			MISSED = CallLog.Calls.MISSED_TYPE;
	/**
	 * Milliseconds, to match call dates and System.currentTimeMillis.
	 */
	private static final long HOUR = 3600000L, DAY = 24 * HOUR;

	private Context context;
	private AnstaSettings settings;
	private CallLogLoader loader;

	@Before
	public void setUp() {
		PhoneHost.install();
		context = RuntimeEnvironment.getApplication();
		settings = new AnstaSettings("test");
		// An empty preferences file leaves every setting at its default: range type 0, grouping 2
		// (by day), sort key 4 in direction 2 (newest day first), rounding -1 and zero-length
		// calls shown.
		settings.readFrom(context.getSharedPreferences("empty", 0));
		loader = new CallLogLoader(context, settings);
	}

	/**
	 * Seeds one call and hands back its date, so the expected "date/duration" strings are built
	 * from the same value.
	 */
	private long call(String number, String name, int type, long date, int seconds) {
		PhoneHost.addCall(context, number, name, type, date, seconds);
		return date;
	}

	/** Each group's calls, as "date/duration", in list order. */
	private List<List<String>> groups() {
		List<List<String>> result = new ArrayList<>();
		for (Object g : loader.getCalls()) {
			List<String> calls = new ArrayList<>();
			for (Object r : ((EntryGroup) g).getItems()) {
				// effectiveDuration rather than the seeded seconds, so rounding shows in the
				// strings.
				calls.add(((CallRecord) r).date + "/" + ((CallRecord) r).effectiveDuration);
			}
			result.add(calls);
		}
		return result;
	}

	@Test
	public void rangeBoundsAreInclusiveAndEndNow() {
		long now = System.currentTimeMillis();
		long a = call("1", "A", IN, now - 20 * DAY, 1);
		long b = call("1", "A", IN, now - 6 * DAY, 2);
		long c = call("1", "A", IN, now - 8 * DAY, 3);
		long d = call("1", "A", IN, now + HOUR, 4);
		// The default range leaves out the call an hour ahead; the other three fall on different
		// days and make three day groups.
		assertEquals(3, loader.getCalls().size());
		// Type 1 reaches back seven days, so only b at six days qualifies; c at eight and a at
		// twenty fall outside.
		settings.rangeType = 1;
		assertEquals(List.of(List.of(b + "/2")), groups());
		settings.rangeType = 3;
		// Bounds set exactly on a and c keep both, so both ends are inclusive; newest-first order
		// puts c before a.
		settings.rangeStart = a;
		settings.rangeEnd = c;
		assertEquals(List.of(List.of(c + "/3"), List.of(a + "/1")), groups());
		// One millisecond past a drops it.
		settings.rangeStart = a + 1;
		settings.rangeEnd = -1;
		// a picked range with no end keeps the calls after now
		assertEquals(List.of(List.of(d + "/4"), List.of(b + "/2"), List.of(c + "/3")), groups());
	}

	/** The call log provider, keeping the last cursor it handed out. */
	public static class WatchedCallLog extends PhoneProvider {
		/**
		 * Static because Robolectric builds the provider instance itself; the test reaches the
		 * cursor only through the class.
		 */
		static Cursor last;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Records the cursor before returning it, so after a load the test can check that the
			// loader closed it.
			return last = super.query(uri, projection, selection, args, sortOrder);
		}
	}

	@Test
	public void everyLoadClosesItsCursor() {
		// Registered before the call is seeded, so the call and the loader's query both go to this
		// provider.
		Robolectric.setupContentProvider(WatchedCallLog.class, CallLog.AUTHORITY);
		call("1", "A", IN, System.currentTimeMillis() - DAY, 5);
		assertEquals(1, loader.getCalls().size());
		assertTrue(WatchedCallLog.last.isClosed());
		// After invalidate, the cursor left by the next getCalls must be closed as well.
		loader.invalidate();
		loader.getCalls();
		assertTrue(WatchedCallLog.last.isClosed());
	}

	@Test
	public void zeroLengthFilterAndRoundingShapeTheTotals() {
		long t = System.currentTimeMillis() - DAY;
		call("1", "A", IN, t, 61);
		call("1", "A", OUT, t - 1, 120);
		call("1", "A", IN, t - 2, 0);
		call("1", "A", MISSED, t - 3, 0);
		loader.getCalls();
		// The two zero-second calls add nothing, so the incoming total is just the 61-second call.
		assertEquals(61, loader.incomingTotal);
		assertEquals(120, loader.outgoingTotal);
		// Rounding 1 lifts 61 seconds to 120, two whole minutes, and leaves 120 as it is;
		// displayZero false drops both zero-second calls.
		settings.rounding = 1;
		settings.displayZero = false;
		assertEquals(List.of(List.of(t + "/120", (t - 1) + "/120")), groups());
		// The total follows the rounded duration, 120 rather than 61.
		assertEquals(120, loader.incomingTotal);
		// -1 turns rounding off again while the zero-second calls stay hidden.
		settings.rounding = -1;
		assertEquals(List.of(List.of(t + "/61", (t - 1) + "/120")), groups());
	}

	@Test
	public void groupsByNameAndByDay() {
		long t = System.currentTimeMillis() - 3 * DAY;
		call("5551001", "Bob", IN, t, 10);
		call("5551002", "Carol", OUT, t - 1, 20);
		// A number of "-2" with no name is listed as "Private number".
		call("-2", null, IN, t - DAY, 30);
		call("5551001", "Bob", OUT, t - DAY - 1, 40);
		// Group by name (1), sort key 1 in direction 1, which orders the names alphabetically.
		settings.groupBy = 1;
		settings.sortBy = 1;
		settings.sortOrder = 1;
		List<String> names = new ArrayList<>();
		for (Object g : loader.getCalls()) {
			NameGroup n = (NameGroup) g;
			names.add(n.name + " " + n.getItems().size() + " " + n.incoming + "/" + n.outgoing);
		}
		// Bob's two calls merge into one group: 10 incoming plus 40 outgoing.
		assertEquals(List.of("Bob 2 10/40", "Carol 1 0/20", "Private number 1 30/0"), names);
		// count is three, the number of groups, not the four calls.
		assertEquals(3, loader.count);
		// Group by day (2) and sort by date (4); the direction stays 1, so the older day comes
		// first.
		settings.groupBy = 2;
		settings.sortBy = 4;
		ArrayList days = loader.getCalls();
		DateGroup older = (DateGroup) days.get(0), newer = (DateGroup) days.get(1);
		// A day group's date is its earliest call: t - DAY - 1 here, and t - 1 rather than t for
		// the newer day.
		assertEquals(Arrays.asList(30, 40, t - DAY - 1), Arrays.asList(older.incoming, older.outgoing, older.date));
		assertEquals(Arrays.asList(10, 20, t - 1), Arrays.asList(newer.incoming, newer.outgoing, newer.date));
	}

	/**
	 * Builds a group with set totals and no calls, for the comparator alone.
	 */
	private static NameGroup name(String name, int in, int out) {
		NameGroup g = new NameGroup();
		g.name = name;
		g.incoming = in;
		g.outgoing = out;
		return g;
	}

	private static DateGroup date(long date, int in, int out) {
		DateGroup g = new DateGroup();
		g.date = date;
		g.incoming = in;
		g.outgoing = out;
		return g;
	}

	/**
	 * Sorts a copy of the groups with a fresh comparator set to the given key and direction (1
	 * ascending, 2 descending).
	 */
	private static List<Object> sorted(int key, int direction, Object... groups) {
		CallLogComparator comparator = new CallLogComparator();
		comparator.setSortOrder(key, direction);
		List<Object> list = new ArrayList<>(Arrays.asList(groups));
		Collections.sort(list, comparator);
		return list;
	}

	@Test
	public void comparatorOrdersByKeyWithTieBreakAndDirection() {
		// a and b tie on 10 incoming and b and c tie on 7 outgoing, so the tie-breaks show.
		NameGroup a = name("A", 10, 5), b = name("B", 10, 7), c = name("C", 3, 7);
		assertEquals(List.of(a, b, c), sorted(1, 1, c, a, b));
		assertEquals(List.of(c, b, a), sorted(1, 2, a, c, b));
		// Key 2 is outgoing: a's 5 comes first, and the 7-7 tie goes to c, whose incoming 3 is
		// below b's 10.
		assertEquals(List.of(a, c, b), sorted(2, 1, b, c, a));
		// Descending reverses the tie-break too: b's 10 incoming puts it ahead of c.
		assertEquals(List.of(b, c, a), sorted(2, 2, a, c, b));
		// Key 3 is incoming: c's 3 first, then a before b on a's smaller outgoing, 5 against 7.
		assertEquals(List.of(c, a, b), sorted(3, 1, b, a, c));
		DateGroup x = date(1000, 5, 9), y = date(2000, 5, 1), z = date(3000, 7, 0);
		// Day groups sort by the same keys, with key 4 the group's date.
		assertEquals(List.of(z, y, x), sorted(4, 2, x, z, y));
		assertEquals(List.of(x, y, z), sorted(4, 1, z, x, y));
		// x and y tie on 5 incoming, so y with 1 outgoing comes before x with 9.
		assertEquals(List.of(y, x, z), sorted(3, 1, z, x, y));
		// Descending outgoing: 9, 1, 0.
		assertEquals(List.of(x, y, z), sorted(2, 2, z, y, x));
	}

	@Test
	public void durationsAreFormattedAsHoursMinutesSeconds() {
		// Zero prints as a bare "0", any other count as hours, minutes and seconds, e.g. 3725 = 1
		// h 2 min 5 s.
		assertEquals("0", ContactActions.formatDuration(0));
		assertEquals("00:00:59", ContactActions.formatDuration(59));
		assertEquals("01:00:00", ContactActions.formatDuration(3600));
		assertEquals("01:02:05", ContactActions.formatDuration(3725));
		// Hours are not capped at two digits.
		assertEquals("100:00:00", ContactActions.formatDuration(360000));
	}
}
