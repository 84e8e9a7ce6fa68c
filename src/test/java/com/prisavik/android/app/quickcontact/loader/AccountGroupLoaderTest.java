/*
 * Loads the account and group tree from a seeded contact store and prints it as "account:
 * group[members]" lines. AccountManager knows only one account, so the test also covers an account
 * known only through its group, contacts without any group, and a contact with no account at all.
 */
package com.prisavik.android.app.quickcontact.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.prisavik.android.app.quickcontact.contacts.Account2;
import com.prisavik.android.app.quickcontact.contacts.Contact;
import com.prisavik.android.app.quickcontact.contacts.ContactGroup;
import com.prisavik.android.app.quickcontact.settings.Settings;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.yang.android.ansta.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class AccountGroupLoaderTest {

	@Test
	public void groupsEachAccountsContactsAndPutsTheRestInANamelessAccount() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The registry is shared across tests and keeps loads per settings key, so it is cleared
		// before the contacts are added to force a fresh load.
		GroupRegistry.getInstance().clear();
		PhoneHost.install();
		// Only ann is registered; bea exists only in group and contact rows, and Gil has a null
		// account.
		shadowOf(AccountManager.get(ctx)).addAccount(new Account("ann", "g"));
		PhoneHost.addGroup(ctx, 3, "Friends", "ann", "g");
		PhoneHost.addGroup(ctx, 5, "Work", "ann", "g");
		PhoneHost.addGroup(ctx, 7, "Club", "bea", "x"); // an account known only by its group
		PhoneHost.addContact(ctx, 1, "Bob", "ann", "g", "1", 3);
		PhoneHost.addContact(ctx, 2, "Carl", "ann", "g", "2", 3, 5);
		PhoneHost.addContact(ctx, 3, "Dora", "ann", "g", "3");
		PhoneHost.addContact(ctx, 4, "Eve", "bea", "x", "4", 7);
		PhoneHost.addContact(ctx, 5, "Finn", "bea", "x", "5");
		PhoneHost.addContact(ctx, 6, "Gil", null, null, "6");
		// Profile "t" with display option 0, the option that in LoaderTest lists every contact.
		Settings settings = AppUtils.loadProfile(new Intent().putExtra("profile", "t").putExtra("t.contact.display.option", 0));

		Account2[] accounts = new AccountGroupLoader(new ContactLoader(settings, ctx, GroupRegistry.getInstance()), ctx)
				.loadAccounts();
		// Sorts just the first two accounts by name; the expected text puts ann before bea and the
		// nameless account third.
		Arrays.sort(accounts, 0, 2, Comparator.comparing(a -> a.accountName));
		StringBuilder s = new StringBuilder();
		for (Account2 a : accounts) {
			s.append(a.accountName).append(':');
			for (Object o : a.groups) {
				ContactGroup g = (ContactGroup) o;
				s.append(' ').append(g.title).append(Arrays.toString(g.members.stream()
						.map(c -> ((Contact) c).displayName).toArray()));
			}
			s.append('\n');
		}
		// Each account lists its groups and then a null-titled group for its contacts in no group;
		// Carl is in both Friends and Work, and Gil lands alone under the null account.
		assertEquals("ann: Friends[Bob, Carl] Work[Carl] null[Dora]\nbea: Club[Eve] null[Finn]\nnull: null[Gil]\n",
				s.toString());
	}
}
