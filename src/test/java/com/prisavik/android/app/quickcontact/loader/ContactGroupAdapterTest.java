/*
 * Tests the adapter's bulk check actions against a LookupTables cache keyed by contact id, plus
 * the helper that sets a row's text size only when it changes. One account holds two groups that
 * share a contact, and one id is checked but not shown, so the test proves that each shown contact
 * is touched once and hidden checks survive.
 */
package com.prisavik.android.app.quickcontact.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.prisavik.android.app.quickcontact.contacts.Account2;
import com.prisavik.android.app.quickcontact.contacts.Contact;
import com.prisavik.android.app.quickcontact.contacts.ContactGroup;
import com.prisavik.android.app.quickcontact.settings.Settings;
import com.prisavik.android.app.quickcontact.ui.LookupTables;
import com.prisavik.android.app.quickcontact.util.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ContactGroupAdapterTest {

	/**
	 * Builds a group titled "g" + id with a mutable member list, and also adds it to the account's
	 * groups so the adapter sees it through setData.
	 */
	private static ContactGroup group(Account2 a, int id, Contact... members) {
		ContactGroup g = new ContactGroup(a, id, "g" + id, null, -1, true);
		g.members = new ArrayList(Arrays.asList(members));
		a.groups.add(g);
		return g;
	}

	/**
	 * A contact with only its id set, which is the key the check cache uses.
	 */
	private static Contact contact(long id) {
		Contact c = new Contact();
		c.contactId = id;
		return c;
	}

	@Test
	public void checkAllInverseAndNoneActOnceOnEachShownContact() {
		Contact one = contact(1), two = contact(2), three = contact(3);
		Account2 a = new Account2("ann", "g");
		a.groups = new ArrayList();
		group(a, 3, one, two);
		group(a, 5, two, three); // two is in both groups
		LookupTables checks = new LookupTables();
		ContactGroupAdapter adapter = new ContactGroupAdapter(checks, new Settings("t"));
		adapter.setData(new Account2[] { a });
		// Starts with 1 checked among the shown contacts, and 9 checked but in no group.
		checks.cache.put(1L, one);
		checks.cache.put(9L, contact(9)); // checked, but not shown

		// Inverse flips 1 off and 2 and 3 on; 2 sits in both groups, and flipping it once per
		// group would have left it unchecked.
		adapter.inverseSelection();
		assertEquals("[2, 3, 9]", new TreeSet(checks.cache.keySet()).toString());
		adapter.selectAll();
		// Select all adds only 1, since 2, 3 and 9 are already checked.
		assertEquals("[1, 2, 3, 9]", new TreeSet(checks.cache.keySet()).toString());
		adapter.selectNone();
		// Select none clears the shown contacts 1, 2 and 3 and keeps 9.
		assertEquals("[9]", new TreeSet(checks.cache.keySet()).toString());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void rowTextSizeIsSetOnlyWhenItDiffersOnAScaledScreen() {
		TextView row = new TextView(RuntimeEnvironment.getApplication());
		// The first call with 30 changes the size and returns true; repeating the same value
		// returns false.
		assertTrue(ViewUtils.setTextSizeIfChanged(row, 30));
		assertFalse(ViewUtils.setTextSizeIfChanged(row, 30));
	}
}
