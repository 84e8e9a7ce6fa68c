/*
 * Tests GroupManageActivity against one account with three groups and five contacts. Each test
 * starts the screen and waits with PhoneHost.settle for the loading tasks. It then reads the list
 * through rows, checks contacts by clicking list positions, switches between the group's members
 * (group_button) and the contacts outside it (no_group_button), and commits. members reads the
 * resulting group memberships back from the provider.
 */
package com.prisavik.android.app.quickcontact.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.widget.ImageView;
import android.widget.ListView;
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

@RunWith(RobolectricTestRunner.class)
public class GroupManageActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void phone() {
		// GroupRegistry is reached through getInstance and so outlives a test; it is cleared
		// before each test adds its own groups.
		GroupRegistry.getInstance().clear();
		PhoneHost.install();
		shadowOf(AccountManager.get(ctx)).addAccount(new Account("me", "t"));
		// Group 2 has no title, so with no group_id given the screen opens on Friends (3), the
		// first titled group.
		PhoneHost.addGroup(ctx, 2, null, "me", "t");
		PhoneHost.addGroup(ctx, 3, "Friends", "me", "t");
		PhoneHost.addGroup(ctx, 5, "Work", "me", "t");
		// Group 5 (Work) holds Ann, 7 Eleven and élan; Bob and Cy are outside it, and Cy belongs
		// only to group 3.
		PhoneHost.addContact(ctx, 1, "Ann", "me", "t", "101", 5);
		PhoneHost.addContact(ctx, 2, "Bob", "me", "t", "102");
		PhoneHost.addContact(ctx, 3, "7 Eleven", "me", "t", "103", 5);
		PhoneHost.addContact(ctx, 4, "élan", "me", "t", "104", 3, 5);
		PhoneHost.addContact(ctx, 5, "Cy", "me", "t", "105", 3);
	}

	/** The rows the list shows: a header's text, or a contact's name with "+" when checked. */
	private static String rows(GroupManageActivity a) {
		// Pending list updates run first, and only laid-out children are read, so rows below the
		// screen's edge would not appear.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = a.findViewById(android.R.id.list);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.text);
			if (text == null) {
				// A header row has no R.id.text view and is itself the TextView.
				out.append('[').append(((TextView) list.getChildAt(i)).getText()).append("] ");
			} else {
				ImageView check = list.getChildAt(i).findViewById(R.id.check_image);
				// A row counts as checked only when its image is the activity's own checkedIcon
				// drawable object.
				out.append(text.getText()).append(check.getDrawable() == a.checkedIcon ? "+ " : " ");
			}
		}
		return out.toString().trim();
	}

	private static void click(GroupManageActivity a, int row) {
		shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(row);
	}

	private String members(int group) {
		StringBuilder out = new StringBuilder();
		// Membership rows for the group, ordered by contact id, so group 5 gives "1 3 4" before
		// the commit.
		try (Cursor c = ctx.getContentResolver().query(Data.CONTENT_URI, new String[] { "contact_id" },
				"mimetype=? and data1=?", new String[] { GroupMembership.CONTENT_ITEM_TYPE, "" + group }, "contact_id")) {
			while (c.moveToNext()) {
				out.append(c.getLong(0)).append(' ');
			}
		}
		return out.toString().trim();
	}

	@Test
	public void movesCheckedContactsIntoAndOutOfTheGroup() {
		Intent intent = new Intent(ctx, GroupManageActivity.class).putExtra("profile", "p")
				.putExtra("account_name", "me").putExtra("account_type", "t").putExtra("group_id", 5);
		GroupManageActivity a = Robolectric.buildActivity(GroupManageActivity.class, intent).setup().get();
		PhoneHost.settle();
		assertEquals("Work", ((TextView) a.findViewById(R.id.group_selected)).getText().toString());
		// Positions are 0 [Other], 1 élan, 2 [0 - 9], 3 7 Eleven, 4 [A], 5 Ann. The order matches
		// SortKeyBuilder keys: "élan" becomes " ÉLAN", and a space sorts before "7 ELEVEN".
		assertEquals("[Other] élan [0 - 9] 7 Eleven [A] Ann", rows(a));
		// Position 5 checks Ann; clicking position 1 twice checks élan and then unchecks it.
		click(a, 5);
		click(a, 1);
		click(a, 1);
		assertEquals("[Other] élan [0 - 9] 7 Eleven [A] Ann+", rows(a));
		a.findViewById(R.id.no_group_button).performClick();
		// The other view lists the contacts outside group 5, and Ann's check remains pending while
		// it is shown.
		assertEquals("[B] Bob [C] Cy", rows(a));
		click(a, 1);
		assertEquals("[B] Bob+ [C] Cy", rows(a));
		a.findViewById(R.id.button_commit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneHost.settle();
		// A single commit applies the checks from both views: Ann, checked among the members,
		// leaves group 5, and Bob, checked outside it, joins.
		assertEquals("2 3 4", members(5));
		assertEquals("[A] Ann [C] Cy", rows(a));
		a.findViewById(R.id.group_button).performClick();
		assertEquals("[Other] élan [0 - 9] 7 Eleven [B] Bob", rows(a));
	}

	@Test
	public void firstTitledGroupNoticeAndGroupChoice() {
		Intent intent = new Intent(ctx, GroupManageActivity.class).putExtra("profile", "p");
		GroupManageActivity a = Robolectric.buildActivity(GroupManageActivity.class, intent).setup().get();
		PhoneHost.settle();
		assertEquals("Friends", ((TextView) a.findViewById(R.id.group_selected)).getText().toString());
		// Friends holds élan and Cy.
		assertEquals("[Other] élan [C] Cy", rows(a));
		a.findViewById(R.id.button_commit).performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.group_move_must_select_contacts), shadowOf(notice).getTitle());
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		click(a, 1);
		a.findViewById(R.id.group_selected).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The choice dialog lists Work at item 1.
		assertEquals("Work", choice.getListView().getAdapter().getItem(1));
		shadowOf(choice).clickOnItem(1);
		PhoneHost.settle();
		assertEquals("Work", ((TextView) a.findViewById(R.id.group_selected)).getText().toString());
		// élan, checked under Friends, shows no "+" under Work, so switching the group drops the
		// checks.
		assertEquals("[Other] élan [0 - 9] 7 Eleven [A] Ann", rows(a));
		a.findViewById(R.id.button_commit).performClick();
		// The same notice appears again because no contact is checked after the switch.
		assertEquals(shadowOf(notice).getTitle(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
