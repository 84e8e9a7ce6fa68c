/*
 * Adapts a list of EntryGroup objects to an expandable list. Each group row shows a name or a day
 * with its call count and two formatted durations, and each child row shows one CallRecord.
 * setGroups replaces the list and notifies the view; the count and lookup methods treat a null
 * list as empty, while the two view methods assume a list is set. Row views are inflated once and
 * reused through a ViewHolder kept in the view tag, and both row kinds take their text size from
 * the activity's settings on every bind.
 */
package com.raltafen.android.app.ansta.activity;

import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.raltafen.android.app.ansta.data.DateFormats;
import com.raltafen.android.app.ansta.model.CallRecord;
import com.raltafen.android.app.ansta.model.DateGroup;
import com.raltafen.android.app.ansta.model.EntryGroup;
import com.raltafen.android.app.ansta.model.NameGroup;
import com.prisavik.android.app.util.UiUtils;
import com.prisavik.android.app.quickcontact.contacts.views.ViewHolder;
import com.prisavik.android.app.quickcontact.util.ContactActions;
import com.prisavik.android.app.quickcontact.util.ViewUtils;
import com.yang.android.ansta.R;

import java.util.ArrayList;
import java.util.Date;

final class EntryListAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds EntryGroup instances whose items are CallRecord objects; stays null until setGroups is
	 * called.
	 */
	private ArrayList groups = null;
	private Ansta ansta;

	public EntryListAdapter(Ansta ansta) {
		this.ansta = ansta;
	}

	public final void setGroups(ArrayList groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return (groups != null ? ((EntryGroup) groups.get(groupPosition))
				.getItems().get(childPosition) : null);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Unlike getChild and getChildrenCount, this assumes setGroups has already supplied a
		// list.
		EntryGroup group = (EntryGroup) groups.get(groupPosition);
		ArrayList items = group.getItems();

		// Only a fresh view is inflated and given a holder; a recycled view already carries its
		// holder in the tag.
		if (convertView == null) {
			convertView = UiUtils.inflateLayout(
					R.layout.list_entry_call, ansta);
			convertView.setTag(new ViewHolder(
					(TextView) convertView.findViewById(R.id.tv1),
					(TextView) convertView.findViewById(R.id.tv2),
					(TextView) convertView.findViewById(R.id.tv3)));
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();

		CallRecord cr = (CallRecord) items.get(childPosition);

		// The first column shows what the group header does not: the minute of the call under a
		// name group, and the caller's name under a day group.
		if (group instanceof NameGroup) {
			holder.nameView.setText(DateFormats.minuteFormat.format(new Date(
					cr.date)));
		} else if (group instanceof DateGroup) {
			holder.nameView.setText(cr.name);
		}

		// Incoming durations go in the middle column and outgoing ones in the last, so they line
		// up under the group row's incoming and outgoing totals; a missed call shows a label in
		// the middle column instead.
		if (cr.type == CallLog.Calls.MISSED_TYPE) {
			holder.phoneView.setText(ansta.getResources().getString(
					R.string.missed));
			holder.typeView.setText(null);
		} else if (cr.type == CallLog.Calls.INCOMING_TYPE) {
			holder.phoneView.setText(ContactActions.formatDuration(cr.duration));
			holder.typeView.setText(null);
		} else if (cr.type == CallLog.Calls.OUTGOING_TYPE) {
			holder.phoneView.setText(null);
			holder.typeView.setText(ContactActions.formatDuration(cr.duration));
		}

		// Set the text size of the child views.
		final int textSize = ansta.anstaSettings.textSize;

		// When setTextSizeIfChanged returns true, the other two views get the same size; a false
		// result skips both setTextSize calls.
		if (ViewUtils.setTextSizeIfChanged(holder.nameView, textSize)) {
			holder.phoneView.setTextSize(textSize);
			holder.typeView.setTextSize(textSize);
		}

		return convertView;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return groups != null ? ((EntryGroup) groups.get(groupPosition))
				.getItems().size() : 0;
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return groups != null ? groups.get(groupPosition) : null;
	}

	@Override
	public final int getGroupCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = UiUtils.inflateLayout(R.layout.list_entry_group, ansta);
			convertView.setTag(new ViewHolder((TextView) convertView
					.findViewById(R.id.col2), (TextView) convertView
					.findViewById(R.id.col3), (TextView) convertView
					.findViewById(R.id.col4)));
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		EntryGroup entryGroup = (EntryGroup) groups.get(groupPosition);

		if (entryGroup instanceof NameGroup) {
			NameGroup group = (NameGroup) entryGroup;

			// A NameGroup named Home holding 3 calls reads "Home  (3)", with its incoming and
			// outgoing values formatted as durations in the next two columns.
			holder.nameView.setText(group.name + "  ("
					+ entryGroup.getItems().size() + ")");
			holder.phoneView.setText(ContactActions.formatDuration(group.incoming));
			holder.typeView.setText(ContactActions.formatDuration(group.outgoing));
		} else if (entryGroup instanceof DateGroup) {
			DateGroup group = (DateGroup) entryGroup;

			// The day label formats the group's date with DateFormats.dayFormat and appends the
			// same two-space count suffix as name groups.
			holder.nameView.setText(DateFormats.dayFormat.format(new Date(
					group.date))
					+ "  (" + entryGroup.getItems().size() + ")");
			holder.phoneView.setText(ContactActions.formatDuration(group.incoming));
			holder.typeView.setText(ContactActions.formatDuration(group.outgoing));
		}

		// Set the text size of the group views.
		final int textSize = ansta.anstaSettings.textSize;

		if (ViewUtils.setTextSizeIfChanged(holder.nameView, textSize)) {
			holder.phoneView.setTextSize(textSize);
			holder.typeView.setTextSize(textSize);
		}

		return convertView;
	}

	/**
	 * Ids are plain positions, so they are not stable across setGroups calls.
	 */
	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
