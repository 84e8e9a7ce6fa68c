/*
 * Binds a Paginator's rows to a list in two view types: rows whose contact is a LabeledContact
 * become section-header text views, and all other rows become checkable entries. While drawing,
 * the adapter reads the owning GroupManageActivity's shared state: its text size, its mode, its
 * two selection maps and its check icons. Changes to that state appear only after a redraw through
 * setItems or notifyDataSetChanged.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavik.android.app.util.UiUtils;
import com.prisavik.android.app.quickcontact.contacts.Contact;
import com.prisavik.android.app.quickcontact.contacts.LabeledContact;
import com.prisavik.android.app.quickcontact.contacts.Paginator;
import com.prisavik.android.app.quickcontact.contacts.Position;
import com.prisavik.android.app.quickcontact.util.ViewUtils;
import com.yang.android.ansta.R;

final class GroupListAdapter extends BaseAdapter {
	private GroupManageActivity activity;

	GroupListAdapter(GroupManageActivity activity) {
		this.activity = activity;
	}

	/**
	 * Null until setItems runs; while it is null the adapter reports no rows and draws nothing.
	 */
	Paginator	items;

	/**
	 * Shows the given rows and redraws the list.
	 */
	static void setItems(GroupListAdapter adapter, Paginator items) {
		// The reference is replaced before notifying, so the list asks getCount and getView again
		// against the new rows.
		adapter.items = items;
		adapter.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return items == null ? 0 : items.totalRows();
	}

	@Override
	public final Object getItem(int position) {
		return items == null ? null : items.locate(position);
	}

	@Override
	public final long getItemId(int position) {
		return -1;
	}

	@Override
	public final int getItemViewType(int position) {
		// Boundary rows get type 0 and the rest type 1, within the two types declared by
		// getViewTypeCount, so recycled views are handed back only for rows of the same type.
		return items == null ? -1 : items.isBoundary(position) ? 0 : 1;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		if (items != null) {
			Position p = items.locate(position);
			Contact c = p.contact;
			if (c instanceof LabeledContact) {
				String label = ((LabeledContact) c).label;
				Context context = parent.getContext();

				TextView view;
				// A recycled view of this type is already the header text view, so it is cast back
				// instead of inflated again.
				if (convertView == null) {
					view = (TextView) UiUtils.inflateLayout(R.layout.section_header, context);
					result = view;
				} else {
					view = (TextView) convertView;
					result = convertView;
				}

				// The label "@" shows the localized other-contacts string and "0" shows a digit
				// range; any other label is shown as it is.
				if (label.equals("@")) {
					view.setText(activity.getString(R.string.other_contacts));
				} else if (label.equals("0")) {
					view.setText("0 - 9");
				} else {
					view.setText(label);
				}

				view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			} else {
				Context context = parent.getContext();
				if (convertView == null) {
					result = UiUtils.inflateLayout(R.layout.group_entry_checkable_noimage, context);
				} else {
					result = convertView;
				}

				TextView textView = (TextView) result.findViewById(R.id.text);
				ImageView checkImage = (ImageView) result.findViewById(R.id.check_image);

				// Set text size.
				ViewUtils.setTextSizeIfChanged(textView, activity.launchData.textSize);
				// Keeps the check image from taking taps meant for the row.
				checkImage.setClickable(false);

				textView.setText(p.contact.displayName);
				result.setTag(p.contact);

				// Mode 0 looks up the contactId in selectedInGroup and mode 1 in selectedNoGroup;
				// other modes set no icon here.
				if (activity.mode == 0) {
					if (activity.selectedInGroup.containsKey(p.contact.contactId)) {
						checkImage.setImageDrawable(activity.checkedIcon);
					} else {
						checkImage.setImageDrawable(activity.uncheckedIcon);
					}
				} else if (activity.mode == 1) {
					if (activity.selectedNoGroup.containsKey(p.contact.contactId)) {
						checkImage.setImageDrawable(activity.checkedIcon);
					} else {
						checkImage.setImageDrawable(activity.uncheckedIcon);
					}
				}

			}
		}
		return result;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
