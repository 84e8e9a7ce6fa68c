/*
 * Builds a three-entry option menu for MultiSelectionGroupActivity and applies the chosen entry to
 * that activity's list adapter.
 */
package com.prisavik.android.app.quickcontact.activity;

import com.prisavik.android.app.quickcontact.ui.MenuListener;
import com.prisavik.android.app.quickcontact.ui.OptionMenu;
import com.yang.android.ansta.R;

/** Option menu to select all, none or the inverse of the current selection. */
final class MultiSelectionGroupMenu extends MenuListener {
	private MultiSelectionGroupActivity activity;

	MultiSelectionGroupMenu(MultiSelectionGroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean buildMenu() {
		OptionMenu menu = this.getMenu();
		// Each entry uses the same string id as both its item id and its title, and
		// onMenuItemClicked switches on that id.
		menu.addItem(R.string.check_all, R.drawable.multiselection_select_all, R.string.check_all);
		menu.addItem(R.string.inverse, R.drawable.multiselection_inverse, R.string.inverse);
		menu.addItem(R.string.no_check_all, R.drawable.multiselection_select_none, R.string.no_check_all);
		return true;
	}

	@Override
	public final boolean onMenuItemClicked(int itemId) {
		boolean done = true;

		switch (itemId) {
			case R.string.check_all :
				// Each selection change is followed by notifyDataSetChanged so the visible rows
				// redraw with their new check states.
				activity.listAdapter.selectAll();
				activity.listAdapter.notifyDataSetChanged();
				break;
			case R.string.inverse :
				activity.listAdapter.inverseSelection();
				activity.listAdapter.notifyDataSetChanged();
				break;
			case R.string.no_check_all :
				activity.listAdapter.selectNone();
				activity.listAdapter.notifyDataSetChanged();
				break;
			default :
				// Returning false tells the caller that this menu did not handle the id.
				done = false;
				break;
		}

		return done;
	}
}
