/*
 * Lets the user move contacts into or out of one contact group of one account. Every load goes
 * through contactManager: runTask first writes any pending picks, then reloads the accounts, finds
 * the current account and group, and splits that account's contacts into two sorted, indexed
 * lists. onTaskFinished then shows one of the two lists, chosen by mode. Tapping a row toggles
 * that contact in selectedInGroup or selectedNoGroup, keyed by contact id. Choosing another group
 * in the dialog clears both maps before reloading.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavik.android.app.util.AppConstants;
import com.prisavik.android.app.quickcontact.contacts.Account2;
import com.prisavik.android.app.quickcontact.contacts.Contact;
import com.prisavik.android.app.quickcontact.contacts.ContactGroup;
import com.prisavik.android.app.quickcontact.contacts.ContactSorter;
import com.prisavik.android.app.quickcontact.contacts.Paginator;
import com.prisavik.android.app.quickcontact.loader.AccountGroupLoader;
import com.prisavik.android.app.quickcontact.loader.ContactLoader;
import com.prisavik.android.app.quickcontact.loader.GroupRegistry;
import com.prisavik.android.app.quickcontact.task.ContactManager;
import com.prisavik.android.app.quickcontact.task.ContentListener;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.yang.android.ansta.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class GroupManageActivity extends SecondLevelActivity implements
		DialogInterface.OnClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener, ContentListener {

	/**
	 * One adapter serves both lists; onTaskFinished and the mode buttons swap its items rather
	 * than replacing it.
	 */
	private GroupListAdapter memberAdapter;
	/* Tabbed Buttons for selection of either within group or no group */
	private Button groupButton;
	private Button noGroupButton;
	private Button commitButton;
	private TextView groupLabel;
	/* Member list for this group */
	private ListView memberList;
	private ContactManager contactManager;

	/* contact data */
	private Paginator groupModeItems;
	/**
	 * Both item lists are rebuilt on every load, so they are null only until the first load
	 * finishes; the no-group button uses that to start a load.
	 */
	private Paginator noGroupModeItems;
	/* selected account */
	private Account2 currentAccount;
	/* groups of the selected account, and the selected group index */
	private ArrayList<ContactGroup> groups;
	/**
	 * Index into groups, not a group id; it is kept across reloads unless the intent names a group
	 * on the first load.
	 */
	private int selectedGroupIndex;

	/**
	 * Picks map a boxed contact id to its Contact: mode 0 shows the in-group list and fills
	 * selectedInGroup, mode 1 shows the no-group list and fills selectedNoGroup; both are emptied
	 * after each commit or group change.
	 */
	Hashtable selectedInGroup;
	Hashtable selectedNoGroup;

	/* current selected group (i.e. in group mode vs. no group mode ) */
	int mode;

	Drawable checkedIcon;
	Drawable uncheckedIcon;
	private Drawable defaultIcon;

	// the first load takes account and group from the intent
	private boolean firstLoad;

	/**
	 * Every reload, including the one that commits picks, starts here; runTask does the loading
	 * and onTaskFinished refreshes the views.
	 */
	final void startLoad() {
		contactManager.execute(this, null);
	}

	private ContactLoader contactLoader;
	private AccountGroupLoader loader;
	private GroupRegistry groupRegistry;
	boolean needsReload;

	/**
	 * Marks the picks to be committed by the next load.
	 */
	final void refreshList() {
		// This only sets the flag; picks are written when the next runTask starts, so a load must
		// follow for them to take effect.
		needsReload = true;
	}

	public GroupManageActivity() {
		groups = new ArrayList<ContactGroup>();
		selectedGroupIndex = 0;
		mode = 0;
		selectedInGroup = new Hashtable();
		selectedNoGroup = new Hashtable();
		needsReload = false;
		// firstLoad makes the first runTask read the account and group from the launch intent.
		firstLoad = true;
	}

	@Override
	public final Object runTask(Object data) {

		// Picks are written before accounts are reloaded, so the split below already reflects the
		// new memberships.
		if (needsReload) {
			// there are some modifications to be committed.

			ArrayList<Contact> s = new ArrayList<Contact>(Math.max(
					selectedNoGroup.size(), selectedInGroup.size()));
			// One list is reused to build both arrays, sized to the larger map so neither fill has
			// to grow it.
			s.addAll(selectedInGroup.values());
			Contact[] contactInGroup = s.toArray(new Contact[s.size()]);

			s.clear();
			s.addAll(selectedNoGroup.values());
			Contact[] contactNoInGroup = s.toArray(new Contact[s.size()]);

			// The picks are written against the group and account current when they were made; a
			// group change clears them first, so the two always match.
			AccountGroupLoader.updateMemberships(this,
					groups.get(selectedGroupIndex), currentAccount,
					contactNoInGroup, contactInGroup);
			s.clear();
			selectedInGroup.clear();
			selectedNoGroup.clear();
			// The maps and the flag are reset only after updateMemberships returns; if it throws,
			// they keep their values.
			needsReload = false;
		}
		// load account info and reload contact if necessary.

		Account2[] accounts;

		String accountName;
		String accountType;

		accounts = loader.loadAccounts();

		// -1 means no group id is being searched for; only a first load with an account in the
		// intent sets another value.
		int selectedGroupId = -1;

		if (firstLoad) {
			Intent i = getIntent();
			accountName = i.getStringExtra("account_name");
			if (accountName != null) {
				accountType = i.getStringExtra("account_type");
				// A missing group_id extra reads as 0 and is matched against group ids like any
				// other value.
				selectedGroupId = i.getIntExtra("group_id", 0);
			} else {
				// Without an account extra, the first load takes the first account returned and
				// its first group.
				accountName = accounts[0].accountName;
				accountType = accounts[0].accountType;
				selectedGroupIndex = 0;
			}
			firstLoad = false;
		} else {
			// Later loads keep the account chosen before and look it up again by name and type,
			// because the accounts are freshly loaded.
			accountName = currentAccount.accountName;
			accountType = currentAccount.accountType;
		}

		// The account is found again in the fresh array by name and type together, so two accounts
		// with the same name but different types stay apart.
		currentAccount = null;
		for (Account2 m : accounts) {
			if (accountName.equals(m.accountName)
					&& accountType.equals(m.accountType)) {
				currentAccount = m;
				break;
			}
		}

		// If the account is gone, the load stops here, before groups, selectedGroupIndex or the
		// item lists change.
		if (currentAccount == null) {
			// the accout details has changed.
			System.err
					.println("Error, account has changed, can not find old account "
							+ accountName + ", " + accountType);
			return null;
		}

		groups.clear();
		ArrayList<ContactGroup> gs = currentAccount.groups;

		for (int i = 0; i < gs.size(); i++) {
			ContactGroup g = gs.get(i);
			// Groups with a null title are left out, so an index in groups can differ from one in
			// the account's own list.
			if (g.title != null) {
				groups.add(g);
			}
			if (selectedGroupId != -1) {
				if (selectedGroupId == g.id) {
					// The index is taken right after the add. Example: groups with ids 3, 5 and 7,
					// where 5 has no title, and a search for 7: groups then has size 2, so the
					// index is 1. Resetting selectedGroupId stops any further match.
					selectedGroupIndex = (groups.size() - 1);
					// Found
					selectedGroupId = -1;
				}
			}
		}
		// first feeds the in-group list and second the no-group list.
		Pair<ArrayList<Contact>, ArrayList<Contact>> contacts = loader
				.splitContacts(groups.get(selectedGroupIndex),
						currentAccount.accountName, currentAccount.accountType);

		ContactSorter.sort(contacts.first);
		groupModeItems = ContactLoader.buildIndex(contacts.first);

		ContactSorter.sort(contacts.second);
		noGroupModeItems = ContactLoader.buildIndex(contacts.second);

		return null;
	}

	@Override
	public final void onTaskFinished(Object data, Object param) {

		// The adapter is attached once, on the first load that finishes.
		if (memberList.getAdapter() == null) {
			memberList.setAdapter(memberAdapter);
		}

		ContactGroup currentGroup = groups.get(selectedGroupIndex);
		groupLabel.setText(currentGroup.title);

		// Load the member list 
		if (mode == 0) {
			GroupListAdapter.setItems(memberAdapter, groupModeItems);
		} else if (mode == 1) {
			GroupListAdapter.setItems(memberAdapter, noGroupModeItems);
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A non-negative which is the index tapped in the group list; the dialogs' negative
		// buttons send negative values and only dismiss.
		if (which >= 0) {

			// Tapping the group that is already current neither clears picks nor reloads.
			if (selectedGroupIndex != which) {
				selectedGroupIndex = which;
				// group changes, modifications should be cleared
				selectedNoGroup.clear();
				selectedInGroup.clear();
				startLoad();
			}

			dialog.dismiss();

		} else {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder;

		switch (v.getId()) {

		// In group button was selected, load groupModeItems
		case R.id.group_button:
			// The pressed tab button is disabled, so it reads as selected and can't be pressed
			// again.
			mode = 0;
			groupButton.setEnabled(false);
			noGroupButton.setEnabled(true);
			GroupListAdapter.setItems(memberAdapter, groupModeItems);
			break;

		// No group button was selected, load noGroupModeItems
		case R.id.no_group_button:
			mode = 1;
			noGroupButton.setEnabled(false);
			groupButton.setEnabled(true);
			// When a load has not finished yet, the one started here shows whichever list mode
			// names.
			if (noGroupModeItems == null) {
				// lazy loading
				startLoad();
			} else {
				GroupListAdapter.setItems(memberAdapter, noGroupModeItems);
			}
			break;

		// Display a dialog for group selection
		case R.id.group_selected:
			// Dialog entries follow the order of groups, so the tapped index maps straight to
			// selectedGroupIndex.
			String[] groupNameList = new String[groups.size()];
			for (int i = 0; i < groupNameList.length; i++) {
				groupNameList[i] = groups.get(i).title;
			}
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_group).setSingleChoiceItems(
					groupNameList, selectedGroupIndex, this);
			builder.setNegativeButton(R.string.cancel, this).show();
			break;

		case R.id.button_commit:
			// confirm dialog for member change commiting
			if (selectedInGroup.size() == 0 && selectedNoGroup.size() == 0) {
				// With no picks in either map, only a notice is shown and nothing is written.
				builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.group_move_must_select_contacts));
				builder.setNegativeButton(getString(R.string.ok), this);
				builder.show();
				return;
			}
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.group_move_confirm));
			builder.setNegativeButton(getString(R.string.cancel), this);
			builder.setPositiveButton(getString(R.string.ok),
					new GroupManageConfirmListener(this));
			builder.show();
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_manage);

		// load contact data as requested
		groupRegistry = GroupRegistry.getInstance();

		// The loaders exist before the startLoad at the end of this method, so runTask can use
		// them.
		contactLoader = new ContactLoader(launchData, this, groupRegistry);
		loader = new AccountGroupLoader(contactLoader, this);

		// Set up the member list
		memberList = (ListView) findViewById(android.R.id.list);
		memberList.setItemsCanFocus(false);
		memberList.setOnItemClickListener(this);
		memberAdapter = new GroupListAdapter(this);

		contactManager = ContactManager.getInstance();

		groupLabel = (TextView) findViewById(R.id.group_selected);

		groupButton = (Button) findViewById(R.id.group_button);
		noGroupButton = (Button) findViewById(R.id.no_group_button);
		commitButton = (Button) findViewById(R.id.button_commit);

		// Set up default selection
		groupButton.setEnabled(false);

		// One listener handles all four views and dispatches on the view id in onClick.
		groupButton.setOnClickListener(this);
		noGroupButton.setOnClickListener(this);
		groupLabel.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		memberList.setEmptyView(findViewById(R.id.member_empty));

		// Extract check drawables
		TypedArray ta = getTheme()
				.obtainStyledAttributes(AppConstants.THEME_ATTRS);
		checkedIcon = ta.getDrawable(29);
		uncheckedIcon = ta.getDrawable(30);
		defaultIcon = AppUtils.getThemeDrawable(this,
				AppConstants.THEME_ATTRS, 34);
		// The TypedArray is recycled once both check drawables are read; defaultIcon is fetched
		// separately through AppUtils.
		ta.recycle();

		startLoad();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		contactManager.cancelAll();
		// Clearing the drawable callbacks detaches the drawables from this activity's views.
		checkedIcon.setCallback(null);
		uncheckedIcon.setCallback(null);
		defaultIcon.setCallback(null);

		checkedIcon = null;
		uncheckedIcon = null;
		defaultIcon = null;

	}

	/*
	 * In one of the list item got clicked (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {

		Contact model = (Contact) v.getTag();
		// Rows whose tag is not a Contact are ignored.
		if (model == null) {
			return;
		}

		ImageView check = (ImageView) v.findViewById(R.id.check_image);

		// Toggle contact
		long contactId = model.contactId;

		// Each mode toggles only its own map, so taps in one list leave the other list's picks
		// alone; only the tapped row's check image is updated.
		if (mode == 0) {
			if (!selectedInGroup.containsKey(contactId)) {
				selectedInGroup.put(contactId, model);
				check.setImageDrawable(checkedIcon);
			} else { // Exists so remove it
				selectedInGroup.remove(contactId);
				check.setImageDrawable(uncheckedIcon);
			}

		} else if (mode == 1) {
			if (!selectedNoGroup.containsKey(contactId)) { // Add it to the list
				selectedNoGroup.put(contactId, model);
				check.setImageDrawable(checkedIcon);
			} else { // Exists so remove it
				check.setImageDrawable(uncheckedIcon);
				selectedNoGroup.remove(contactId);
			}
		}
	}

}
