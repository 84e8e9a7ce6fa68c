package com.yang.android.ansta;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.prisavik.android.app.quickcontact.task.ContactManager;
import com.prisavik.android.app.quickcontact.task.ContentListener;
import com.yang.android.ansta.stub.PhoneProvider;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The host's part of a phone: its call log and contacts providers (the stand-in), its accounts,
 * and the data they hold, read from a data file (see src/start/phone.txt).
 */
public final class PhoneHost {

	/** Registers the call log and contacts providers. */
	public static void install() {
		Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
	}

	/** Puts each record of the data file into the providers and the account manager. */
	public static void load(Context context, String file) throws IOException, ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				switch (f[0]) {
				case "account":
					shadowOf(AccountManager.get(context)).addAccount(new Account(f[1], f[2]));
					break;
				case "group":
					addGroup(context, Long.parseLong(f[1]), f[2], f[3], f[4]);
					break;
				case "contact":
					long[] groups = f[6].isEmpty() ? new long[0]
							: java.util.Arrays.stream(f[6].split(",")).mapToLong(Long::parseLong).toArray();
					addContact(context, Long.parseLong(f[1]), f[2], f[3], f[4], f[5].isEmpty() ? null : f[5], groups);
					break;
				case "call":
					int type = f[3].equals("in") ? CallLog.Calls.INCOMING_TYPE
							: f[3].equals("out") ? CallLog.Calls.OUTGOING_TYPE : CallLog.Calls.MISSED_TYPE;
					addCall(context, f[1], f[2].isEmpty() ? null : f[2], type, format.parse(f[4]).getTime(),
							Integer.parseInt(f[5]));
					break;
				default:
					throw new IOException("unknown record: " + line);
				}
			}
		}
	}

	public static Uri addCall(Context context, String number, String name, int type, long date, int seconds) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.CACHED_NAME, name);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, seconds);
		return context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	public static void addGroup(Context context, long id, String title, String accountName, String accountType) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Groups._ID, id);
		v.put(ContactsContract.Groups.TITLE, title);
		v.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
		v.put(ContactsContract.Groups.ACCOUNT_TYPE, accountType);
		context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, v);
	}

	/** A contact with one raw contact in the account, its number (or none) and its groups. */
	public static void addContact(Context context, long id, String name, String accountName, String accountType,
			String number, long... groups) {
		ContentResolver cr = context.getContentResolver();
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts._ID, id);
		v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		v.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, number == null ? 0 : 1);
		cr.insert(ContactsContract.Contacts.CONTENT_URI, v);
		v.clear();
		v.put(ContactsContract.RawContacts.CONTACT_ID, id);
		v.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
		v.put(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
		long raw = Long.parseLong(cr.insert(ContactsContract.RawContacts.CONTENT_URI, v).getLastPathSegment());
		if (number != null) {
			addData(cr, raw, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number);
		}
		for (long group : groups) {
			addData(cr, raw, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, Long.toString(group));
		}
	}

	private static void addData(ContentResolver cr, long raw, String mimetype, String data1) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		v.put(ContactsContract.Data.MIMETYPE, mimetype);
		v.put(ContactsContract.Data.DATA1, data1);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
	}

	/**
	 * Waits until the tasks queued on the app's ContactManager have run and their results have
	 * reached the main thread: a last task queued behind them comes back after them. What the main
	 * thread has pending (such as a dialog button's click) runs first, so the tasks it queues count.
	 */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		final boolean[] done = { false };
		ContactManager.getInstance().execute(new ContentListener() {
			@Override
			public Object runTask(Object param) {
				return null;
			}

			@Override
			public void onTaskFinished(Object result, Object param) {
				done[0] = true;
			}
		}, null);
		long end = System.currentTimeMillis() + 10000;
		while (!done[0] && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
