/*
 * Shows the accounts and their groups in an expandable list and runs actions on the contacts
 * checked there, which collect in lookupTables.cache. startTask hands an action code to
 * dataManager; runTask does the work for that code, and onTaskFinished updates the list, shows a
 * toast and hides the progress dialog. Code 0 loads accounts, 1 deletes the checked contacts and
 * reloads, 2 sets the chosen ringtone on them, and 3 sends them an SMS. The ringtone is first
 * picked in the system picker, whose result starts action 2.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.prisavik.android.app.util.UiUtils;
import com.prisavik.android.app.quickcontact.contacts.Account2;
import com.prisavik.android.app.quickcontact.loader.AccountGroupLoader;
import com.prisavik.android.app.quickcontact.loader.ContactGroupAdapter;
import com.prisavik.android.app.quickcontact.loader.ContactLoader;
import com.prisavik.android.app.quickcontact.loader.GroupRegistry;
import com.prisavik.android.app.quickcontact.task.ContactManager;
import com.prisavik.android.app.quickcontact.task.ContentListener;
import com.prisavik.android.app.quickcontact.ui.LookupTables;
import com.prisavik.android.app.quickcontact.ui.OptionMenu;
import com.prisavik.android.app.quickcontact.util.ContactActions;
import com.yang.android.ansta.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * multiselect activity entry for group
 * 
 *
 */
public class MultiSelectionGroupActivity extends
		MultiSelectionSecondLevelActivity implements View.OnClickListener,
		ContentListener {

	private ExpandableListView groupList;
	private Account2[] accounts;
	private Uri ringtoneUri;

	ContactGroupAdapter listAdapter;
	private ContactLoader contactLoader;
	private AccountGroupLoader loader;
	private GroupRegistry groupRegistry;

	@Override
	public final Object runTask(Object arg) {
		Object result = null;
		// The argument is the boxed action code from startTask; any other code does nothing and
		// returns null.
		switch (((Integer) arg).intValue()) {
		case 0:
			result = loader.loadAccounts();
			break;

		case 1:
			// Cache keys are contact ids, and each one's contact is deleted through its contacts
			// URI.
			Set keys = lookupTables.cache.keySet();
			for (Object k : keys) {
				// for group mode, all these are of Long type.
				long contactId = ((Long) k).longValue();
				Uri personUri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_URI,
						Long.toString(contactId));
				this.getContentResolver().delete(personUri, null, null);
			}

			// Cached groups and picks are cleared, then action 0 is queued with a progress dialog
			// so the list is rebuilt from fresh data.
			groupRegistry.clear();
			lookupTables.cache.clear();
			this.startTask(0, true);
			break;

		case 2:
			// The values are copied into a new list before the cache is cleared.
			ArrayList contacts = new ArrayList(lookupTables.cache.values());
			ContactActions.setRingtone(ringtoneUri, contacts, this);
			lookupTables.cache.clear();
			break;

		case 3:
			// The values view is passed directly, so the cache is cleared only after sendSms
			// returns.
			ContactActions.sendSms(lookupTables.cache.values(), this);
			lookupTables.cache.clear();
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * The action code is boxed here and comes back as arg in runTask and as param in
	 * onTaskFinished, which both unbox it.
	 */
	public final void startTask(int action, boolean showProgress) {
		if (showProgress) {
			showProgress(true, getString(R.string.dialog_msg_progressing));
		}
		dataManager.execute(this, Integer.valueOf(action));
	}

	@Override
	public final void onTaskFinished(Object result, Object param) {
		switch (((Integer) param).intValue()) {
		case 0: {
			this.accounts = (Account2[]) result;
			// A null or empty account array only shows a toast and leaves the list as it was.
			if (accounts == null || accounts.length == 0) {
				UiUtils.showToast(this, R.string.no_account_no_group);
			} else {
				listAdapter.setData(accounts);

				// The adapter and child-click listener are attached once, on the first load that
				// finds accounts.
				if (groupList.getAdapter() == null) {
					groupList.setAdapter(listAdapter);
					groupList.setOnChildClickListener(listAdapter);
				}
			}
			break;
		}
		case 1: {
			// deleting group succeed
			listAdapter.notifyDataSetChanged();
			// UI msg
			UiUtils.showToast(this,
					R.string.multiselection_delete_success);
			break;
		}

		case 2: {

			listAdapter.notifyDataSetChanged();
			UiUtils.showToast(this,
					R.string.multiselection_setting_successs);
			break;
		}

		case 3:
			// sms finished
			listAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		// This runs for every code, including the first load, which was started without a dialog.
		showProgress(false, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request code 1 comes from the ringtone picker opened in onClick; the picked URI is
			// stored in a field so runTask can read it for action 2.
			if (resultCode == RESULT_OK) {
				ringtoneUri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				this.startTask(2, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		// nothing selected
		if (lookupTables.cache.size() == 0) {
			// With nothing checked, each button only shows this toast.
			UiUtils.showToast(this, R.string.tab_input_select);
			return;
		}

		switch (v.getId()) {
		// send sms to all members checked
		case R.id.multiselection_sms_textview:
			this.startTask(3, true);
			break;

		// set ringtone for all members checked
		case R.id.multiselection_setting_ring_textview: {
			Intent it = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			it.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_RINGTONE);
			it.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					getString(R.string.set_group_ringtone));
			// The ringtone is applied later, once onActivityResult gets the pick.
			this.startActivityForResult(it, 1);
			break;
		}
		// delete all members checked
		case R.id.multiselection_delete_textview: {
			// start a dialog for deletion
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.tab_confirm_operate))
					.setPositiveButton(getString(R.string.ok),
							new MultiSelectionConfirmListener(this))
					.setNegativeButton(R.string.cancel, null).show();

			break;
		}
		default:
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.multiselection_group);

		findViewById(R.id.multiselection_sms_textview).setOnClickListener(this);
		findViewById(R.id.multiselection_setting_ring_textview)
				.setOnClickListener(this);
		findViewById(R.id.multiselection_delete_textview)
				.setOnClickListener(this);

		/**
		 * create entries for contact sub list
		 */
		groupRegistry = GroupRegistry.getInstance();
		contactLoader = new ContactLoader(launchData, this, groupRegistry);
		loader = new AccountGroupLoader(contactLoader, this);

		groupList = (ExpandableListView) this.findViewById(R.id.list);

		// The adapter and the tasks share lookupTables, so items checked in the list are what
		// runTask acts on.
		lookupTables = new LookupTables();
		listAdapter = new ContactGroupAdapter(lookupTables, launchData);
		dataManager = ContactManager.getInstance();

		// The first account load runs without a progress dialog.
		this.startTask(0, false);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens a dialog built with the group-specific menu; other keys go to the
			// superclass.
			OptionMenu menuCreator = new OptionMenu(this,
					new MultiSelectionGroupMenu(this));
			menuCreator.createDialog().show();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
