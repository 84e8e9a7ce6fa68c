/*
 * Shows the call log as an expandable list of groups under a three-column header, where column 1
 * holds the contact or date label and the group count, column 2 the incoming total and column 3
 * the outgoing total. Column taps and the two grouping buttons change the shared AnstaSettings and
 * call refresh. refresh hands this activity to ContactManager.execute; runTask returns
 * loader.getCalls(), and onTaskFinished gets that list to fill the adapter and redraw the header.
 * onResult reloads on key 600 and only redraws on key 2. Long-pressing a row opens a context menu
 * whose copy, SMS and email items share the text from buildText.
 */
package com.raltafen.android.app.ansta.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.android.app.ansta.data.CallLogLoader;
import com.raltafen.android.app.ansta.data.DateFormats;
import com.raltafen.android.app.ansta.model.CallRecord;
import com.raltafen.android.app.ansta.model.DateGroup;
import com.raltafen.android.app.ansta.model.EntryGroup;
import com.raltafen.android.app.ansta.model.NameGroup;
import com.raltafen.android.app.ansta.setting.AnstaSettings;
import com.raltafen.android.app.ansta.setting.AnstaSettingUi;
import com.prisavik.android.app.util.AppConstants;
import com.prisavik.android.app.util.UiUtils;
import com.prisavik.android.app.quickcontact.activity.AbstractEmbededActivity;
import com.prisavik.android.app.quickcontact.task.ContactManager;
import com.prisavik.android.app.quickcontact.task.ContentListener;
import com.prisavik.android.app.quickcontact.ui.OptionMenu;
import com.prisavik.android.app.quickcontact.settings.Settings;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.prisavik.android.app.quickcontact.util.ContactActions;
import com.yang.android.ansta.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Ansta extends AbstractEmbededActivity implements
		OnClickListener, ContentListener {
	EntryListAdapter adapter;

	/**
	 * The same object as the inherited settings field, cast in onCreate; the loader holds it too,
	 * so any change here is read on the next getCalls.
	 */
	AnstaSettings anstaSettings;

	CallLogLoader loader;

	private TextView valueCol1;

	private TextView valueCol2;

	private TextView valueCol3;

	private TextView labelCol1;

	/**
	 * One arrow per header column; onTaskFinished shows at most one of them, the one for the
	 * current sortBy.
	 */
	private ImageView sorterCol1;
	private ImageView sorterCol2;
	private ImageView sorterCol3;

	/** Drawable for sort arrow - upward direction */
	private Drawable sortUpIcon;
	/** Drawable for sort arrow - downward direction */
	private Drawable sortDownIcon;

	private ExpandableListView callList;

	private ContactManager contactManager;

	/**
	 * Builds a plain-text report for a whole group when childPosition is -1, or for one child. The
	 * first line is "contact name(number)" followed by the date label for a NameGroup, or "date
	 * yyyy-MM-dd" followed by the contact label for a DateGroup. Then each record gives a label,
	 * '|', the incoming time, '|', the outgoing time, with "0" for the unused direction. For
	 * example, an outgoing call in a NameGroup gives "yyyy-MM-dd HH:mm|0|" followed by the
	 * formatted duration.
	 */
	private String buildText(int childPosition, int groupPosition) {

		EntryGroup parent = (EntryGroup) adapter.getGroup(groupPosition);

		String text = null;

		// -1 is the child index that ExpandableListView.getPackedPositionChild returns for a group
		// row.
		if (childPosition == -1) { // header
			StringBuilder sb = new StringBuilder();
			boolean isGroupedByDate = false;

			ArrayList items = parent.getItems();

			if (parent instanceof NameGroup) {
				sb.append(getString(R.string.contact)).append(" ").append(
						((NameGroup) parent).name);
				// Guards get(0) on an empty group; the group's number is taken from its first
				// record.
				if (items.size() > 0) {
					CallRecord firstChild = (CallRecord) items.get(0);
					sb.append('(').append(firstChild.number).append(") ");
				}
				sb.append('\n').append(getString(R.string.date));
			} else {
				isGroupedByDate = true;
				sb.append(getString(R.string.date)).append("  ").append(
						DateFormats.dayFormat
								.format(new Date(((DateGroup) parent).date))
				).append('\n').append(getString(R.string.contact));
			}

			sb.append("   ").append(getString(R.string.in)).append("   ").append(
					getString(R.string.out)).append("   ").append('\n');

			Iterator it = items.iterator();
			while (it.hasNext()) {
				CallRecord child = (CallRecord) it.next();

				// Rows in a date group say who was called, and rows in a contact group say when,
				// so the row label fills the column the group header does not.
				if (isGroupedByDate) {
					if (child.name == null) {
						sb.append(child.number);
					} else {
						sb.append(child.name).append('(').append(child.number)
								.append(')');
					}
				} else {
					sb.append(DateFormats.minuteFormat.format(new Date(child.date)));
				}

				sb.append('|');

				// A missed call gets the missed label in place of both duration fields, and any
				// other type leaves only the '|' after the label.
				if (child.type == CallLog.Calls.INCOMING_TYPE) {
					sb.append(ContactActions.formatDuration(child.effectiveDuration)).append('|').append('0');
				} else if (child.type == CallLog.Calls.OUTGOING_TYPE) {
					sb.append('0').append('|').append(ContactActions.formatDuration(child.effectiveDuration));
				} else if (child.type == CallLog.Calls.MISSED_TYPE) {
					sb.append(getString(R.string.missed));
				}

				sb.append('\n');
			}

			text = sb.toString();
		} else {
			CallRecord child = (CallRecord) parent.getItems().get(childPosition);

			StringBuilder sb = new StringBuilder();
			boolean isGroupedByDate = false;

			ArrayList items = parent.getItems();

			if (parent instanceof NameGroup) {
				sb.append(getString(R.string.contact)).append(" ").append(
						((NameGroup) parent).name);
				// For one child, the number shown comes from that child and not from the group's
				// first record.
				if (items.size() > 0) {
					sb.append('(').append(child.number).append(") ");
				}
				sb.append('\n').append(getString(R.string.date));
			} else {
				isGroupedByDate = true;
				sb.append(getString(R.string.date)).append("  ").append(
						DateFormats.dayFormat
								.format(new Date(((DateGroup) parent).date))
				).append('\n').append(getString(R.string.contact));
			}

			sb.append("   ").append(getString(R.string.in)).append("   ").append(
					getString(R.string.out)).append("   ").append('\n');

			Date d = new Date(child.date);

			if (isGroupedByDate) {
				if (child.name == null) {
					sb.append(child.number);
				} else {
					sb.append(child.name).append('(').append(child.number)
							.append(')');
				}
			} else {
				sb.append(DateFormats.minuteFormat.format(d));
			}

			sb.append('|');

			if (child.type == CallLog.Calls.INCOMING_TYPE) {
				sb.append(ContactActions.formatDuration(child.effectiveDuration)).append('|').append('0');
			} else if (child.type == CallLog.Calls.OUTGOING_TYPE) {
				sb.append('0').append('|').append(ContactActions.formatDuration(child.effectiveDuration));
			} else if (child.type == CallLog.Calls.MISSED_TYPE) {
				sb.append(getString(R.string.missed));
			}

			sb.append('\n');

			text = sb.toString();
		}
		return text;
	}

	/**
	 * Flips between 1 (ascending, up arrow) and 2 (descending, comparator negates); any other
	 * value becomes 1.
	 */
	private final void toggleSortOrder() {
		anstaSettings.sortOrder = anstaSettings.sortOrder == 1 ? 2 : 1;
	}

	@Override
	protected final Settings createSettings(String settingFileName) {
		return new AnstaSettings(settingFileName);
	}

	/**
	 * Fetch call logs from call log database
	 * @see CallLogLoader#getCalls()
	 */
	@Override
	public final Object runTask(Object param) {
		return loader.getCalls();
	}

	@Override
	public final void onResult(int key, Object data) {
		super.onResult(key, data);

		// Key 600 reloads and regroups through refresh; key 2 only redraws the adapter's current
		// groups.
		if (key == 600) {
			refresh();
		} else if (key == 2) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Triggered when call logs are read from call log database.
	 */
	@Override
	public final void onTaskFinished(Object data, Object param) {
		// data is the group list returned by runTask.
		adapter.setGroups((ArrayList) data);

		// update title bar.
        int sortBy = anstaSettings.sortBy;
        // All arrows are hidden first, so a column that loses the sort does not keep a stale
        // arrow.
        sorterCol1.setVisibility(View.INVISIBLE);
        sorterCol2.setVisibility(View.INVISIBLE);
        sorterCol3.setVisibility(View.INVISIBLE);

        ImageView sorter = null;

        // 1: contact
        // 2: out
        // 3: in
        // 4: date
        if (sortBy == 1 || sortBy == 4) {
            // Keys 1 and 4 both belong to column 1, which shows the contact or the date depending
            // on groupBy; key 3 (in) maps to column 2 and key 2 (out) to column 3.
            sorter = sorterCol1;
        } else if (sortBy == 3) {
            sorter = sorterCol2;
        } else if (sortBy == 2) {
            sorter = sorterCol3;
        }

        if (sorter != null) {
            sorter.setVisibility(View.VISIBLE);
            sorter.setImageDrawable(anstaSettings.sortOrder == 1
                    ? sortUpIcon : sortDownIcon);
        }

        // The button for the current grouping is disabled, so only the other grouping can be
        // picked.
        if (anstaSettings.groupBy == 1) {
            labelCol1.setText(R.string.contact);
            findViewById(R.id.button_by_contact).setEnabled(false);
            findViewById(R.id.button_by_date).setEnabled(true);
        } else if (anstaSettings.groupBy == 2) {
            labelCol1.setText(R.string.date);
            findViewById(R.id.button_by_contact).setEnabled(true);
            findViewById(R.id.button_by_date).setEnabled(false);
        }

        // loader.count is the number of groups from the last getCalls, not the number of calls;
        // the totals come from that same run's filterCalls.
        if (loader.count == 0) {
            valueCol1.setText("0");
            valueCol2.setText(ContactActions.formatDuration(0));
            valueCol3.setText(ContactActions.formatDuration(0));
        } else {
            valueCol1.setText(Integer.toString(loader.count));
            valueCol2.setText(ContactActions.formatDuration(loader.incomingTotal));
            valueCol3.setText(ContactActions.formatDuration(loader.outgoingTotal));
        }
	}

	/**
	 * The loader is not invalidated here, so it reuses its cached calls and only filtering,
	 * grouping and sorting follow the new settings.
	 */
	final void refresh() {
		contactManager.execute(this, null);
	}

	@Override
	public final int[] getWatchedIds() {
		// These ids match the keys onResult handles.
		return new int[] { 2, 600 };
	}


	/**
	 * Get setting activity class for Ansta
	 */
	@Override
	protected final Class getSettingClass() {
		return AnstaSettingUi.class;
	}

	@Override
	public final void showOptionsMenu() {
		new OptionMenu(this,
				new AnstaMenuBuilder(this)).createDialog().show();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {
		// Tapping the active column flips its direction; any other column becomes the sort key and
		// starts at 2, descending. For example, with groupBy 2 and sortBy 3, a tap here sets
		// sortBy 4 and sortOrder 2.
		case R.id.col1:
			// sort by the first column (contact or date), or toggle its order
			if (anstaSettings.sortBy == 1 || anstaSettings.sortBy == 4) {
				toggleSortOrder();
			} else {
				if (anstaSettings.groupBy == 1) {
					anstaSettings.sortBy = 1;
				} else if (anstaSettings.groupBy == 2) {
					anstaSettings.sortBy = 4;
				}
				anstaSettings.sortOrder = 2;
			}
			refresh();
			break;
		// Column 2 sorts by incoming time, key 3.
		case R.id.col2:
			if (anstaSettings.sortBy == 3) {
				toggleSortOrder();
			} else {
				anstaSettings.sortBy = 3;
				anstaSettings.sortOrder = 2;
			}
			refresh();
			break;
		// Column 3 sorts by outgoing time, key 2.
		case R.id.col3:
			if (anstaSettings.sortBy == 2) {
				toggleSortOrder();
			} else {
				anstaSettings.sortBy = 2;
				anstaSettings.sortOrder = 2;
			}
			refresh();
			break;
		// Switching grouping also resets sortBy, so the key is always one the comparator handles
		// for the new group type (1 for NameGroup, 4 for DateGroup).
		case R.id.button_by_contact:
			anstaSettings.groupBy = 1;
			anstaSettings.sortBy = 1;
			anstaSettings.sortOrder = 2;
			refresh();
			break;
		case R.id.button_by_date:
			anstaSettings.groupBy = 2;
			anstaSettings.sortBy = 4;
			anstaSettings.sortOrder = 2;
			refresh();
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Decodes the long-pressed row; childPos is -1 when a group header was pressed, which
		// buildText treats as the whole group.
		long pos = ((ExpandableListContextMenuInfo) item
				.getMenuInfo()).packedPosition;
		int groupPos = ExpandableListView.getPackedPositionGroup(pos);
		int childPos = ExpandableListView.getPackedPositionChild(pos);

		try {
		switch (item.getItemId()) {
		case R.id.delete:
		{
			// Nothing is deleted here; DeleteClickListener gets the positions and acts only when
			// Yes is tapped.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.confirm_deletion)
                   .setCancelable(false)
                   .setPositiveButton(R.string.yes,
                		   new DeleteClickListener(this, groupPos, childPos))
                   .setNegativeButton(R.string.no,
                			new DismissClickListener(this));
            AlertDialog alert = builder.create();
            alert.show();
			return true;
		}
		case R.id.copy:
		{
			String text = buildText(childPos, groupPos);

			UiUtils.copyToClipboard(this, text);
			UiUtils.showToast(this, R.string.call_log_copied_to_clipboard);

			return true;
		}
		case R.id.send_sms:
		{
			String body = buildText(childPos, groupPos);
			Intent i = new Intent(Intent.ACTION_VIEW);
			// This MIME type with the sms_body extra asks the messaging app to open a draft
			// containing the report.
			i.setType("vnd.android-dir/mms-sms");
			i.putExtra("sms_body", body);
			startActivity(i);
			return true;
		}
		case R.id.send_email:
		{
			String body = buildText(childPos, groupPos);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.call_history_log));
			i.putExtra(Intent.EXTRA_TEXT, body);
			startActivity(i);
			return true;
		}

		default:
			break;
		}
		}catch (Exception e) {
			UiUtils.showToast(this, getString(R.string.can_not_perform_operation) + "\n " + e.toString());
			return true;
		}
		// Unknown item ids fall through to the superclass.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ansta);

		// The cast matches the AnstaSettings object that createSettings builds.
		anstaSettings = (AnstaSettings) settings;

		sorterCol1 = (ImageView) findViewById(R.id.col1Sorter);
		sorterCol2 = (ImageView) findViewById(R.id.col2Sorter);
		sorterCol3 = (ImageView) findViewById(R.id.col3Sorter);

		labelCol1 = (TextView) findViewById(R.id.col1Text1);

		valueCol1 = (TextView) findViewById(R.id.col1Text2);
		valueCol2 = (TextView) findViewById(R.id.col2Text2);
		valueCol3 = (TextView) findViewById(R.id.col3Text2);

		findViewById(R.id.col1).setOnClickListener(this);
		findViewById(R.id.col2).setOnClickListener(this);
		findViewById(R.id.col3).setOnClickListener(this);
		findViewById(R.id.button_by_contact).setOnClickListener(this);
		findViewById(R.id.button_by_date).setOnClickListener(this);

		callList = (ExpandableListView) findViewById(R.id.list);
		adapter = new EntryListAdapter(this);
		callList.setAdapter(adapter);

		contactManager = ContactManager.getInstance();

		// The loader shares anstaSettings, so column clicks take effect on the next refresh.
		loader = new CallLogLoader(this, anstaSettings);

		// Enables long-press on list rows, which routes to onCreateContextMenu and then
		// onContextItemSelected.
		registerForContextMenu(callList);

		// First load; the adapter and loader must already exist, since runTask and onTaskFinished
		// use them.
		refresh();

		sortUpIcon = AppUtils.getThemeDrawable(this,
	                AppConstants.THEME_ATTRS, 39);
		sortDownIcon = AppUtils.getThemeDrawable(this,
                AppConstants.THEME_ATTRS, 40);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Inflate menu from xml resource
        {
    		// Group rows use context_menu with the contact name or the day as title; child rows
    		// use context_children_menu with the call time or the contact name, the opposite of
    		// the group's own label.
    		long pos = ((ExpandableListContextMenuInfo)menuInfo)
    			.packedPosition;

    		int childPos = ExpandableListView.getPackedPositionChild(pos);
    		int groupPos = ExpandableListView.getPackedPositionGroup(pos);

    		String title;

			if (childPos == -1) {
                getMenuInflater().inflate(R.menu.context_menu, menu);

    			Object parent = adapter.getGroup(groupPos);
    	        if (parent instanceof NameGroup) {
    	            title = ((NameGroup)parent).name;
    	        } else {
    	            title = DateFormats.dayFormat
    	            	    .format(new Date(((DateGroup) parent).date));
    	        }
			} else {
                getMenuInflater().inflate(R.menu.context_children_menu, menu);

    			Object parent = adapter.getGroup(groupPos);
    	        if (parent instanceof NameGroup) {
    	            CallRecord child = (CallRecord)
    	            	((NameGroup) parent).getItems().get(childPos);
    	            title = DateFormats.minuteFormat.format(new Date(child.date));
    	        } else {
    	            CallRecord child = (CallRecord)
    	                ((DateGroup) parent).getItems().get(childPos);
    	            title = child.name;
    	        }
			}

	        menu.setHeaderTitle(title);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ContactManager instance obtained in onCreate.
		contactManager.release();
	}
}
