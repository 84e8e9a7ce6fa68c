/*
 * Tests MultiSelectionGroupActivity on an expandable list that has one header per account group,
 * then "No group" and "No account". Setup loads one account with two groups and four contacts,
 * starts the screen, settles its loading tasks and expands every header. The tests check contacts
 * by clicking their visible rows, then run the SMS, ringtone and delete actions. Results are read
 * from started intents, toasts, dialogs, and the contacts provider through contacts().
 */
package com.prisavik.android.app.quickcontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.prisavik.android.app.quickcontact.loader.GroupRegistry;
import com.yang.android.ansta.PhoneHost;
import com.yang.android.ansta.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MultiSelectionGroupActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private MultiSelectionGroupActivity activity;
	private ExpandableListView list;

	@Before
	public void startOnPhoneData() {
		GroupRegistry.getInstance().clear();
		PhoneHost.install();
		shadowOf(AccountManager.get(ctx)).addAccount(new Account("ann@x", "com.google"));
		PhoneHost.addGroup(ctx, 3, "Friends", "ann@x", "com.google");
		PhoneHost.addGroup(ctx, 5, "Work", "ann@x", "com.google");
		PhoneHost.addContact(ctx, 1, "Bob", "ann@x", "com.google", "111", 3);
		PhoneHost.addContact(ctx, 2, "Carl", "ann@x", "com.google", "222", 3, 5);
		// This relies on Carl's raw contact having id 2, the second raw contact added, so that 223
		// becomes Carl's second number.
		ContentValues second = new ContentValues(); // Carl's second number
		second.put(Data.RAW_CONTACT_ID, 2);
		second.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		second.put(Phone.NUMBER, "223");
		ctx.getContentResolver().insert(Data.CONTENT_URI, second);
		// Dora has no number and no group, and Eve has no account, so each fills one of the last
		// two headers.
		PhoneHost.addContact(ctx, 3, "Dora", "ann@x", "com.google", null);
		PhoneHost.addContact(ctx, 4, "Eve", null, null, "444");
		Intent intent = new Intent().putExtra("profile", "embed").putExtra("embed.contact.display.option", 0);
		activity = Robolectric.buildActivity(MultiSelectionGroupActivity.class, intent).setup().get();
		PhoneHost.settle();
		list = activity.findViewById(R.id.list);
		// Expanding every header makes the children rows that click can find.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			list.expandGroup(i);
		}
		// Expanding lays out new rows only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsEachAccountsGroupsAndTextsTheFirstNumbersOfTheCheckedContacts() {
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < groups.getGroupCount(); i++) {
			shown.append(text(groups.getGroupView(i, true, null, list)));
		}
		// The counts are Friends: Bob and Carl, Work: Carl, No group: Dora, and No account: Eve.
		// Carl appears under both of his groups.
		assertEquals("Friends [ann@x] 2 Work [ann@x] 1 No group [ann@x] 1 No account 1 ", shown.toString());
		assertTrue(text(list).startsWith("Friends [ann@x] 2 Bob Carl Work [ann@x] 1 Carl No group"));

		// With nothing checked, each of the three actions only shows the toast, and no activity or
		// dialog starts.
		for (int id : new int[] { R.id.multiselection_sms_textview, R.id.multiselection_setting_ring_textview,
				R.id.multiselection_delete_textview }) {
			ShadowToast.reset();
			activity.findViewById(id).performClick();
			assertEquals("Check a contact first", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());

		// Bob is clicked twice, so only Carl and Dora stay checked. Carl's click hits his first
		// row, under Friends.
		click("Carl");
		click("Dora");
		click("Bob");
		click("Bob");
		activity.findViewById(R.id.multiselection_sms_textview).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog stays up until the queued task has run and its result has reached
		// the main thread.
		assertTrue(progress.isShowing());
		PhoneHost.settle();
		assertFalse(progress.isShowing());
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Only Carl's first number, 222, is texted: 223 is left out, and Dora, who has no number,
		// adds nothing.
		assertEquals("smsto:222", sms.getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void setsTheRingtoneOfAllAndDeletesTheCheckedAfterAsking() {
		// Check all also takes Dora and Eve, who have no number, since all four contacts get the
		// ringtone.
		menu(R.string.check_all);
		activity.findViewById(R.id.multiselection_setting_ring_textview).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/7")));
		PhoneHost.settle();
		assertEquals("The ringtone was set", ShadowToast.getTextOfLatestToast());
		// Each contact's id is followed by its CUSTOM_RINGTONE.
		assertEquals("1 content://media/7 2 content://media/7 3 content://media/7 4 content://media/7 ", contacts());

		// Bob ends up deleted, so after the ringtone was set he was unchecked and this click
		// checks him. Were every check still set, this click would leave Bob out instead.
		click("Bob");
		activity.findViewById(R.id.multiselection_delete_textview).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The main looper runs first, so the confirmation's pending work queues its task. The
		// second settle waits for tasks queued by the first round's results.
		PhoneHost.settle();
		PhoneHost.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("The contacts were deleted", ShadowToast.getTextOfLatestToast());
		assertEquals("2 content://media/7 3 content://media/7 4 content://media/7 ", contacts());
		shadowOf(Looper.getMainLooper()).idle();
		// Bob is gone from the list, and Friends now counts only Carl.
		assertTrue(text(list).startsWith("Friends [ann@x] 1 Carl Work [ann@x] 1 Carl No group"));
	}

	/**
	 * Matches the first laid-out row whose text is exactly the name plus a space. The row's
	 * adapter position is the first visible position plus its child index.
	 */
	private void click(String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (text(row).equals(name + " ")) {
				list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		throw new AssertionError(name + " not shown");
	}

	/**
	 * The menu key opens a dialog whose grid items are tagged with their string resource ids; the
	 * item whose tag equals item is clicked.
	 */
	private void menu(int item) {
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		GridView items = ShadowDialog.getLatestDialog().findViewById(R.id.root);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (items.getChildAt(i).getTag().equals(item)) {
				items.getChildAt(i).performClick();
			}
		}
	}

	private String contacts() {
		StringBuilder s = new StringBuilder();
		try (Cursor c = ctx.getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.CUSTOM_RINGTONE }, null, null, Contacts._ID)) {
			while (c.moveToNext()) {
				s.append(c.getLong(0)).append(' ').append(c.getString(1)).append(' ');
			}
		}
		return s.toString();
	}

	/**
	 * TextView texts are read depth-first, each followed by one space, so a row holding only "Bob"
	 * reads "Bob ".
	 */
	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}
}
