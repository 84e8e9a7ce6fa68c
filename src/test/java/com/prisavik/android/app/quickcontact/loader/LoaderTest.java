/*
 * Tests ContactLoader and AccountGroupLoader against a contact store that is seeded before each
 * test. The store has two accounts, two groups of "me", a contact without a phone, one with an
 * empty name, one outside the visible groups, and extra phone and structured-name data rows. Loads
 * are keyed on Settings built from a "p." bundle and cached in GroupRegistry, which is cleared
 * before each test and wherever a fresh load is needed. Other tests cover the name-order options,
 * the sectioned Paginator that buildIndex returns, and adding and removing group members.
 */
package com.prisavik.android.app.quickcontact.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Pair;

import com.prisavik.android.app.quickcontact.contacts.Account2;
import com.prisavik.android.app.quickcontact.contacts.Contact;
import com.prisavik.android.app.quickcontact.contacts.ContactGroup;
import com.prisavik.android.app.quickcontact.contacts.ContactSorter;
import com.prisavik.android.app.quickcontact.contacts.LabeledContact;
import com.prisavik.android.app.quickcontact.contacts.Paginator;
import com.prisavik.android.app.quickcontact.contacts.Position;
import com.prisavik.android.app.quickcontact.settings.Settings;
import com.yang.android.ansta.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void phone() {
		// Loads are cached per settings key in the shared registry, so each test starts with it
		// empty.
		GroupRegistry.getInstance().clear();
		PhoneHost.install();
		shadowOf(AccountManager.get(ctx)).addAccount(new Account("me", "t"));
		shadowOf(AccountManager.get(ctx)).addAccount(new Account("you", "t"));
		PhoneHost.addGroup(ctx, 3, "Friends", "me", "t");
		PhoneHost.addGroup(ctx, 5, "Work", "me", "t");
		// Arguments are contact id, name, account name and type, phone, then group ids; Bob gets a
		// null phone and contact 5 an empty name.
		PhoneHost.addContact(ctx, 1, "ann lee", "me", "t", "101", 5);
		PhoneHost.addContact(ctx, 2, "Bob", "me", "t", null);
		PhoneHost.addContact(ctx, 3, "Cy", "me", "t", "103", 3);
		PhoneHost.addContact(ctx, 4, "Dee", "me", "t", "104");
		PhoneHost.addContact(ctx, 5, "", "me", "t", "105");
		PhoneHost.addContact(ctx, 6, "Eve", "you", "t", "106");
		ContentValues v = new ContentValues();
		// Marks Dee as outside the visible groups; the group-using load below leaves Dee out.
		v.put(Contacts.IN_VISIBLE_GROUP, 0);
		ctx.getContentResolver().update(Contacts.CONTENT_URI, v, "_id=4", null);
		// Raw contact 3 gets a second number, so Cy shows both numbers, "103,203".
		data(3, Phone.CONTENT_ITEM_TYPE, "203", null);
		// Structured names that only the name-order options read: Ann Lee for contact 1, and only
		// a family name "Yu" for contact 3.
		data(1, StructuredName.CONTENT_ITEM_TYPE, "Ann", "Lee");
		data(3, StructuredName.CONTENT_ITEM_TYPE, null, "Yu");
	}

	/**
	 * data1 goes into both DATA1 (the number for a phone row) and the given-name column; data3
	 * goes into the family-name column.
	 */
	private void data(long raw, String mimetype, String data1, String data3) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, raw);
		v.put(Data.MIMETYPE, mimetype);
		v.put(Data.DATA1, data1);
		v.put(StructuredName.GIVEN_NAME, data1);
		v.put(StructuredName.FAMILY_NAME, data3);
		ctx.getContentResolver().insert(Data.CONTENT_URI, v);
	}

	/**
	 * Keys carry the "p." prefix so that Settings("p").restore picks them up.
	 */
	private ContactLoader loader(int displayOption, boolean useGroup, int sortingField) {
		Bundle b = new Bundle();
		b.putInt("p.contact.display.option", displayOption);
		b.putBoolean("p.use.group", useGroup);
		b.putInt("p.sorting.field", sortingField);
		Settings s = new Settings("p");
		s.restore(b);
		return new ContactLoader(s, ctx, GroupRegistry.getInstance());
	}

	/** "id=name/sort key/phones", by id. */
	private static String show(Collection contacts) {
		TreeMap<Long, String> out = new TreeMap<>();
		for (Object o : contacts) {
			Contact c = (Contact) o;
			out.put(c.contactId, c.displayName + "/" + c.sortingColumn + "/" + String.join(",", c.phones));
		}
		return out.toString();
	}

	private String load(int displayOption, boolean useGroup, int sortingField) {
		return show(loader(displayOption, useGroup, sortingField).getContactMap().values());
	}

	@Test
	public void loadFiltersByDisplayOptionAndVisibleGroupsAndAttachesPhones() {
		// Option 4 with groups on drops Bob, who has no phone, and Dee, who is not visible; the
		// empty name shows as "Unknown" with a blank sort key, and sort keys are the names in
		// upper case.
		assertEquals("{1=ann lee/ANN LEE/101, 3=Cy/CY/103,203, 5=Unknown/ /105, 6=Eve/EVE/106}", load(4, true, 0));
		assertEquals("{1=ann lee/ANN LEE/101, 2=Bob/BOB/, 3=Cy/CY/103,203, 4=Dee/DEE/104, 5=Unknown/ /105,"
				+ " 6=Eve/EVE/106}", load(0, false, 0));

		// Names that start with neither A-Z nor 0-9 make one "@" section with the blank name.
		PhoneHost.addContact(ctx, 7, "#Hotline", "me", "t", "107");
		PhoneHost.addContact(ctx, 8, "4Seasons Spa", "me", "t", "108");
		PhoneHost.addContact(ctx, 9, "Omar Vale", "me", "t", "109");
		PhoneHost.addContact(ctx, 10, "Éva Kiss", "me", "t", "110");
		// Without clearing, this load would get the cached map from before the four new contacts.
		GroupRegistry.getInstance().clear();
		ArrayList all = new ArrayList(loader(0, false, 0).getContactMap().values());
		ContactSorter.sort(all);
		// The blank key sorts first, so Unknown opens the "@" section; "#Hotline" and "Éva Kiss"
		// join it, and "4Seasons Spa" alone makes the "0" section.
		assertEquals("[@] 0:0Unknown 0:1#Hotline 0:2Éva Kiss [0] 1:04Seasons Spa [A] 2:0ann lee [B] 3:0Bob"
				+ " [C] 4:0Cy [D] 5:0Dee [E] 6:0Eve [O] 7:0Omar Vale ", rows(ContactLoader.buildIndex(all)));
	}

	@Test
	public void nameOrderReadsStructuredNames() {
		// Field 1 gives "Lee Ann" and field 2 "Ann Lee"; Cy, who has only a family name, shows as
		// "Yu" under both.
		assertEquals("{1=Lee Ann/LEE ANN/101, 3=Yu/YU/103,203, 5=Unknown/ /105, 6=Eve/EVE/106}", load(4, true, 1));
		assertEquals("{1=Ann Lee/ANN LEE/101, 3=Yu/YU/103,203, 5=Unknown/ /105, 6=Eve/EVE/106}", load(4, true, 2));
	}

	@Test
	public void registryKeepsOneLoadPerSettingsKey() {
		// Once cached, the same key returns the identical map even after Fay is added.
		HashMap first = loader(4, true, 0).getContactMap();
		PhoneHost.addContact(ctx, 7, "Fay", "me", "t", "107");
		assertSame(first, loader(4, true, 0).getContactMap());
		assertNotSame(first, loader(0, true, 0).getContactMap());
		assertNotSame(first, loader(4, false, 0).getContactMap());
		// Sorting field 2 is a different key, so this load is fresh and counts Fay: 1, 3, 5, 6 and
		// 7.
		assertEquals(5, loader(4, true, 2).getContactMap().size());
		GroupRegistry.getInstance().clear();
		// After clearing, the first key reloads and now sees Fay too.
		assertEquals(5, loader(4, true, 0).getContactMap().size());
	}

	/**
	 * The key is used as both name and sort key, so the index rows show the key itself.
	 */
	private static Contact contact(String key) {
		Contact c = new Contact();
		c.sortingColumn = key;
		c.displayName = key;
		return c;
	}

	@Test
	public void indexSectionsAndTheirRows() {
		ArrayList list = new ArrayList();
		// Kept in this order on purpose: buildIndex does not sort, and it starts a new section
		// whenever the label changes.
		for (String key : new String[] { " ", "#2", "3A", "42", "ANN", "AXE", "BOB", "ÉLAN" }) {
			list.add(contact(key));
		}
		// "ÉLAN" comes after BOB, so it opens a second "@" section with index 4 instead of joining
		// the first.
		assertEquals("[@] 0:0  0:1#2 [0] 1:03A 1:142 [A] 2:0ANN 2:1AXE [B] 3:0BOB [@] 4:0ÉLAN ",
				rows(ContactLoader.buildIndex(list)));
		// An empty list gives an index with zero rows.
		assertEquals(0, ContactLoader.buildIndex(new ArrayList()).totalRows());
	}

	/** Each row of the index: "[label]" for a section's boundary, else "section:item name". */
	private static String rows(Paginator p) {
		StringBuilder rows = new StringBuilder();
		for (int row = 0; row < p.totalRows(); row++) {
			Position at = p.locate(row);
			assertEquals(at.itemIndex == -1, p.isBoundary(row));
			rows.append(at.itemIndex == -1 ? "[" + ((LabeledContact) at.contact).label + "]"
					: at.sectionIndex + ":" + at.itemIndex + at.contact.displayName).append(' ');
		}
		return rows.toString();
	}

	/**
	 * Reads the store directly: ids of contacts with a membership row for the group, ordered by id
	 * and joined by spaces.
	 */
	private String members(int group) {
		StringBuilder out = new StringBuilder();
		try (Cursor c = ctx.getContentResolver().query(Data.CONTENT_URI, new String[] { Data.CONTACT_ID },
				"mimetype=? and data1=?", new String[] { GroupMembership.CONTENT_ITEM_TYPE, "" + group }, Data.CONTACT_ID)) {
			while (c.moveToNext()) {
				out.append(c.getLong(0)).append(' ');
			}
		}
		return out.toString().trim();
	}

	/** Group 5 of "me", with its members as the app loads them. */
	private static ContactGroup work(AccountGroupLoader agl) {
		for (Account2 a : agl.loadAccounts()) {
			for (Object g : a.groups) {
				if ("me".equals(a.accountName) && ((ContactGroup) g).id == 5) {
					return (ContactGroup) g;
				}
			}
		}
		return null;
	}

	@Test
	public void splitAndUpdateMemberships() {
		AccountGroupLoader agl = new AccountGroupLoader(loader(4, true, 0), ctx);
		// first holds Work's members, second the loaded contacts of "me" outside it; Eve belongs
		// to "you", and Bob and Dee are filtered out by the settings.
		Pair<ArrayList, ArrayList> s = agl.splitContacts(work(agl), "me", "t");
		assertEquals("{1=ann lee/ANN LEE/101}", show(s.first));
		assertEquals("{3=Cy/CY/103,203, 5=Unknown/ /105}", show(s.second));
		Contact cy = (Contact) s.second.stream().filter(c -> ((Contact) c).contactId == 3).findFirst().get();
		// Adds Cy and removes ann lee, and the returned count is 2, one per change.
		assertEquals(2, AccountGroupLoader.updateMemberships(ctx, work(agl), new Account2("me", "t"),
				new Contact[] { cy }, new Contact[] { (Contact) s.first.get(0) }));
		assertEquals("3", members(5));
		// Cy's Friends membership is untouched by the Work update.
		assertEquals("3", members(3));
		s = agl.splitContacts(work(agl), "me", "t");
		assertEquals("{3=Cy/CY/103,203}", show(s.first));
		// Splitting again shows the swap: Cy is now in Work, and ann lee has moved to the
		// non-members.
		assertEquals("{1=ann lee/ANN LEE/101, 5=Unknown/ /105}", show(s.second));
	}
}
