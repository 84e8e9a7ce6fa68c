/*
 * Robolectric tests of Ansta's call-log screen. Each test starts from the same six calls spread
 * over three days, with known durations, so the totals, row texts and sort orders can be checked
 * exactly. Tests drive the screen through grouping buttons, column headers, context menus on list
 * rows and the menu key. Settings changes run through SettingActivity, whose result is handed back
 * to Ansta by hand, followed by PhoneHost.settle before anything is read.
 */
package com.raltafen.android.app.ansta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prisavik.android.app.quickcontact.activity.PluginListActivity;
import com.prisavik.android.app.quickcontact.activity.SettingActivity;
import com.yang.android.ansta.PhoneHost;
import com.yang.android.ansta.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnstaTest {

	/**
	 * Kept so a test can pause, stop and destroy the activity and then start it again.
	 */
	private ActivityController<Ansta> controller;
	private Ansta ansta;

	/** Noon of the day that many days ago, plus the given minutes. */
	static long day(int daysAgo, int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, minutes);
		return c.getTimeInMillis();
	}

	@Before
	public void fillCallLog() {
		PhoneHost.install();
		android.content.Context c = RuntimeEnvironment.getApplication();
		// In calls total 61 + 30 + 100 = 191 s (00:03:11) and out calls 120 s (00:02:00); the
		// calls fall on three days (1, 2 and 10 days ago), and two of them last 0 s.
		PhoneHost.addCall(c, "5551001", "Bob", CallLog.Calls.INCOMING_TYPE, day(1, 0), 61);
		PhoneHost.addCall(c, "5551001", "Bob", CallLog.Calls.OUTGOING_TYPE, day(1, 10), 120);
		PhoneHost.addCall(c, "5551002", "Carol", CallLog.Calls.MISSED_TYPE, day(1, 20), 0);
		PhoneHost.addCall(c, "5551002", "Carol", CallLog.Calls.INCOMING_TYPE, day(2, 0), 30);
		PhoneHost.addCall(c, "5559999", null, CallLog.Calls.OUTGOING_TYPE, day(2, 10), 0);
		PhoneHost.addCall(c, "5551003", "Dan", CallLog.Calls.INCOMING_TYPE, day(10, 0), 100);
	}

	private void start() {
		// setup runs the activity through create, start and resume before settle is called.
		controller = Robolectric.buildActivity(Ansta.class).setup();
		ansta = controller.get();
		PhoneHost.settle();
	}

	private String text(int id) {
		return ((TextView) ansta.findViewById(id)).getText().toString();
	}

	/**
	 * Joins TextView leaves depth-first with '|', so an empty text shows as an empty field, as in
	 * "Bob||00:02:00".
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(i == 0 ? "" : "|").append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The rows the list shows, each as its texts split by '|'. */
	private List<String> rows() {
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = ansta.findViewById(R.id.list);
		// The list only creates child views for rows that fit once it is laid out, so a fixed 480
		// by 2000 pass is made before the children are read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(texts(list.getChildAt(i)));
		}
		return rows;
	}

	@Test
	public void startShowsTheCallLogByDay() {
		start();
		assertEquals("3", text(R.id.col1Text2));
		assertEquals("00:03:11", text(R.id.col2Text2));
		assertEquals("00:02:00", text(R.id.col3Text2));
		String d1 = com.raltafen.android.app.ansta.data.DateFormats.dayFormat.format(day(1, 0));
		// Yesterday's row: three calls, 61 s in and 120 s out.
		assertEquals(d1 + "  (3)|00:01:01|00:02:00", rows().get(0));
		assertEquals(View.VISIBLE, ansta.findViewById(R.id.col1Sorter).getVisibility());
		// The button for the current grouping is disabled.
		assertFalse(ansta.findViewById(R.id.button_by_date).isEnabled());
	}

	/** Long-presses the list row at that position and picks the context menu item. */
	private void contextMenu(int row, int item) {
		// Lays the list out first so the child at that position exists to be long-pressed.
		rows();
		ExpandableListView list = ansta.findViewById(R.id.list);
		list.getChildAt(row).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int calls() {
		try (android.database.Cursor c = ansta.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null,
				null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void groupByContactAndByDate() {
		start();
		ansta.findViewById(R.id.button_by_contact).performClick();
		PhoneHost.settle();
		// Four contact groups: Bob, Carol, Dan and the unnamed number.
		assertEquals("4", text(R.id.col1Text2));
		assertEquals("Contact", text(R.id.col1Text1));
		// descending by name; the call without a cached name is under the unknown label
		assertEquals(List.of("Unknown  (1)|0|0", "Dan  (1)|00:01:40|0", "Carol  (2)|00:00:30|0",
				"Bob  (2)|00:01:01|00:02:00"), rows());
		assertFalse(ansta.findViewById(R.id.button_by_contact).isEnabled());
		assertTrue(ansta.findViewById(R.id.button_by_date).isEnabled());
		ansta.findViewById(R.id.button_by_date).performClick();
		PhoneHost.settle();
		assertEquals("3", text(R.id.col1Text2));
		assertFalse(ansta.findViewById(R.id.button_by_date).isEnabled());
	}

	@Test
	public void columnClicksSortAndFlip() {
		start();
		ansta.findViewById(R.id.col2).performClick();
		PhoneHost.settle();
		List<String> rows = rows();
		// The In column sorts descending first: Dan's day with 100 s leads, and the 30 s day is
		// third.
		assertTrue(rows.get(0).endsWith("|00:01:40|0"));
		assertTrue(rows.get(2).endsWith("|00:00:30|0"));
		assertEquals(View.INVISIBLE, ansta.findViewById(R.id.col1Sorter).getVisibility());
		assertEquals(View.VISIBLE, ansta.findViewById(R.id.col2Sorter).getVisibility());
		ansta.findViewById(R.id.col2).performClick();
		PhoneHost.settle();
		// A second click on the same column flips the order, so the 30 s day leads.
		assertTrue(rows().get(0).endsWith("|00:00:30|0"));
		ansta.findViewById(R.id.col3).performClick();
		PhoneHost.settle();
		assertTrue(rows().get(0).endsWith("|00:01:01|00:02:00"));
		assertEquals(View.VISIBLE, ansta.findViewById(R.id.col3Sorter).getVisibility());
		ansta.findViewById(R.id.col1).performClick();
		PhoneHost.settle();
		// After col3, a click on col1 sorts by date with the newest day (yesterday) first, and a
		// second click puts Dan's day first.
		assertTrue(rows().get(0).endsWith("|00:01:01|00:02:00"));
		ansta.findViewById(R.id.col1).performClick();
		PhoneHost.settle();
		assertTrue(rows().get(0).endsWith("|00:01:40|0"));
	}

	@Test
	public void expandedGroupListsItsCalls() {
		start();
		((ExpandableListView) ansta.findViewById(R.id.list)).expandGroup(0);
		List<String> rows = rows();
		// Yesterday's calls are listed newest first as name|in|out; the missed call shows "missed"
		// in place of a duration.
		assertEquals("Carol|missed|", rows.get(1));
		assertEquals("Bob||00:02:00", rows.get(2));
		assertEquals("Bob|00:01:01|", rows.get(3));
		((ExpandableListView) ansta.findViewById(R.id.list)).collapseGroup(0);
		ansta.findViewById(R.id.button_by_contact).performClick();
		PhoneHost.settle();
		((ExpandableListView) ansta.findViewById(R.id.list)).expandGroup(3);
		String time = com.raltafen.android.app.ansta.data.DateFormats.minuteFormat.format(day(1, 10));
		// By contact, group 3 is Bob, whose calls start at row 4 after the four group rows; child
		// rows show the time in place of the name, and his 12:10 call comes first.
		assertEquals(time + "||00:02:00", rows().get(4));
	}

	@Test
	public void deleteAsksThenRemovesTheGroupsCalls() {
		start();
		contextMenu(0, 0);
		// The negative button cancels, so all six calls remain.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(6, calls());
		contextMenu(0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneHost.settle();
		// Deleting yesterday's group removes its three calls and leaves two days.
		assertEquals(3, calls());
		assertEquals("2", text(R.id.col1Text2));
		assertEquals(2, rows().size());
	}

	@Test
	public void deleteOneCall() {
		start();
		((ExpandableListView) ansta.findViewById(R.id.list)).expandGroup(0);
		// Row 2 is Bob's outgoing call; deleting it leaves five calls and an out total of 0.
		contextMenu(2, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneHost.settle();
		assertEquals(5, calls());
		assertEquals("0", text(R.id.col3Text2));
	}

	@Test
	public void copySmsAndEmailCarryTheText() {
		start();
		String d1 = com.raltafen.android.app.ansta.data.DateFormats.dayFormat.format(day(1, 0));
		// Copy text for a group: a date header, column titles, then one "name(number)|in|out" line
		// per call, where an empty duration is written as 0 and a missed call as "missed".
		String text = "Date  " + d1 + "\nContact   In   Out   \nCarol(5551002)|missed\n"
				+ "Bob(5551001)|0|00:02:00\nBob(5551001)|00:01:01|0\n";
		// Item 1 copies, item 2 starts an SMS and item 3 starts a mail, all carrying the same
		// text.
		contextMenu(0, 1);
		android.content.ClipboardManager clip = (android.content.ClipboardManager) ansta
				.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Call log copied to the clipboard", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		contextMenu(0, 2);
		Intent sms = shadowOf(ansta).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(text, sms.getStringExtra("sms_body"));
		contextMenu(0, 3);
		Intent mail = shadowOf(ansta).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Call history log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Presses the menu key and clicks the option menu item with that label (null: none). */
	private List<String> menu(String click) {
		// Builds each menu item's view through the adapter, reads its label and clicks the item
		// whose label matches; a null label clicks nothing.
		ansta.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.root);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			labels.add(texts(item.findViewById(R.id.menu_textview)));
			if (labels.get(i).equals(click)) {
				item.performClick();
			}
		}
		return labels;
	}

	@Test
	public void menuKeyOpensTheOptionMenu() {
		start();
		assertEquals(List.of("Add contact", "Local settings", "About"), menu("Add contact"));
		Intent insert = shadowOf(ansta).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(android.provider.ContactsContract.Contacts.CONTENT_URI, insert.getData());
		menu("About");
		assertEquals(PluginListActivity.class.getName(), shadowOf(ansta).getNextStartedActivity().getComponent()
				.getClassName());
		menu("Local settings");
		// Local settings is started for a result, which settings() later reads.
		assertEquals(SettingActivity.class.getName(), shadowOf(ansta).getNextStartedActivityForResult().intent
				.getComponent().getClassName());
		shadowOf(ansta).setParent(Robolectric.buildActivity(android.app.Activity.class).get());
		// Once the activity has a parent, the menu adds Global settings.
		assertEquals(List.of("Add contact", "Local settings", "Global settings", "About"), menu(null));
	}

	/** Opens the local settings from the menu; the SettingActivity that the intent starts. */
	private SettingActivity settings() {
		menu("Local settings");
		return Robolectric.buildActivity(SettingActivity.class,
				shadowOf(ansta).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Clicks the button and hands the screen's result back to Ansta. */
	private void close(SettingActivity screen, int button) {
		screen.findViewById(button).performClick();
		// Returns the screen's result code and data to Ansta against the intent that started the
		// screen, then settles so the reload finishes.
		shadowOf(ansta).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		PhoneHost.settle();
	}

	@Test
	public void localSettingsReloadAndStayAfterRestart() {
		start();
		SettingActivity screen = settings();
		// Defaults: the whole time range, with zero-length calls included.
		assertTrue(((RadioButton) screen.findViewById(R.id.range_all_time)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.zero_calls)).isChecked());
		screen.findViewById(R.id.range_last_week).performClick();
		screen.findViewById(R.id.radio_round_min).performClick();
		screen.findViewById(R.id.zero_calls).performClick();
		close(screen, R.id.button_ok);
		// last week, no zero-length calls, 61 s and 30 s rounded up to whole minutes
		assertEquals("2", text(R.id.col1Text2));
		assertEquals("00:03:00", text(R.id.col2Text2));
		assertEquals("00:02:00", text(R.id.col3Text2));
		// Destroying and starting again checks that the chosen settings were stored and are read
		// back.
		controller.pause().stop().destroy();
		start();
		assertEquals("2", text(R.id.col1Text2));
		assertEquals("00:03:00", text(R.id.col2Text2));
		assertTrue(((RadioButton) settings().findViewById(R.id.range_last_week)).isChecked());
	}

	@Test
	public void cancelChangesNothingAndABadBillingDayIsKept() {
		start();
		SettingActivity screen = settings();
		screen.findViewById(R.id.range_last_week).performClick();
		close(screen, R.id.button_cancel);
		assertEquals("3", text(R.id.col1Text2));
		// Cancel leaves the range type at 0 and the count at 3.
		assertEquals(0, ansta.anstaSettings.rangeType);
		screen = settings();
		screen.findViewById(R.id.range_billing_cycle).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.billing_cycle_child).getVisibility());
		((TextView) screen.findViewById(R.id.billing_start)).setText("x");
		// With text that is not a number, the billing-cycle range is still saved (type 4) and the
		// start day is 1.
		close(screen, R.id.button_ok);
		assertEquals(4, ansta.anstaSettings.rangeType);
		assertEquals(1, ansta.anstaSettings.billingStartDate);
		screen = settings();
		((TextView) screen.findViewById(R.id.billing_start)).setText("5");
		close(screen, R.id.button_ok);
		assertEquals(5, ansta.anstaSettings.billingStartDate);
	}

	/** Clicks the date field and picks that day in the picker that opens. */
	private static void pick(SettingActivity screen, int field, long date) {
		screen.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		// Month comes from Calendar, which counts from 0 just as DatePickerDialog.updateDate does.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs queued main-thread work so the picked date reaches the screen before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedDatesBoundTheRange() {
		start();
		SettingActivity screen = settings();
		screen.findViewById(R.id.range_select).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.range_select_child).getVisibility());
		pick(screen, R.id.start_date, day(10, 0));
		pick(screen, R.id.end_date, day(2, 0));
		close(screen, R.id.button_ok);
		// from the first second of the start day to the last second of the end day
		assertEquals("2", text(R.id.col1Text2));
		assertEquals("00:02:10", text(R.id.col2Text2));
		assertEquals("0", text(R.id.col3Text2));
	}
}
