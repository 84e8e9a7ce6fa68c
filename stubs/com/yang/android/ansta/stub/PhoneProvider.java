package com.yang.android.ansta.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the phone's call log provider (authority "call_log") and contacts provider
 * (authority "com.android.contacts"), which the host (Robolectric) lacks. Each instance keeps its
 * tables in an in-memory SQLite database. The first path segment names the table, a trailing number
 * is "_id="; the app's selections, arguments and sort orders run as given, and every write notifies
 * the URI it was made on.
 */
public class PhoneProvider extends ContentProvider {

	private static final String[] TABLES = {
		"calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER, duration INTEGER, type INTEGER)",
		"contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER, starred INTEGER DEFAULT 0,"
				+ " has_phone_number INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1, custom_ringtone TEXT)",
		"raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT, account_type TEXT,"
				+ " deleted INTEGER DEFAULT 0)",
		"data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, data1 TEXT,"
				+ " data2 TEXT, data3 TEXT)",
		"groups (_id INTEGER PRIMARY KEY, title TEXT, sourceid TEXT, group_visible INTEGER DEFAULT 1,"
				+ " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)",
		"settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER DEFAULT 1)",
	};

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table);
		}
		return true;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	/** The selection, narrowed to the row whose _id ends the URI. */
	private static String where(Uri uri, String selection) {
		List<String> path = uri.getPathSegments();
		if (path.size() < 2) {
			return selection;
		}
		String id = "_id=" + Long.parseLong(path.get(1));
		return selection == null ? id : "(" + selection + ") AND " + id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		if (table.equals("data") && !values.containsKey("contact_id")) {
			try (Cursor c = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id=?",
					new String[] { values.getAsString("raw_contact_id") })) {
				if (c.moveToFirst()) {
					values.put("contact_id", c.getLong(0));
				}
			}
		}
		long id = db.insert(table, null, values);
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int count = db.update(table(uri), values, where(uri, selection), args);
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String table = table(uri);
		String where = where(uri, selection);
		if (table.equals("contacts") && uri.getPathSegments().size() > 1) {
			String[] id = { uri.getPathSegments().get(1) };
			db.delete("data", "contact_id=?", id);
			db.delete("raw_contacts", "contact_id=?", id);
		}
		int count = db.delete(table, where, args);
		notifyChange(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
