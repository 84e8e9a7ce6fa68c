/*
 * Two-entry option menu for PluginListActivity; choosing the global settings entry asks the parent
 * activity to refresh through the activity's StateRequester.
 */
package com.prisavik.android.app.quickcontact.activity;

import com.prisavik.android.app.quickcontact.ui.MenuListener;
import com.prisavik.android.app.quickcontact.ui.OptionMenu;
import com.yang.android.ansta.R;

/** Option menu of the plugin list with the global settings and about entries. */
public final class PluginListMenu extends MenuListener {
	private PluginListActivity activity;

	public PluginListMenu(PluginListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean buildMenu() {
		OptionMenu menu = this.getMenu();
		menu.addItem(
				R.string.setting_title_global,
				R.drawable.icon_setting,
				R.string.setting_title_global);
		menu.addItem(
				R.string.dialog_about,
				R.drawable.icon_about,
				R.string.dialog_about);
		return true;
	}

	@Override
	public final boolean onMenuItemClicked(int itemId) {
		boolean done = true;

		switch (itemId) {
			case R.string.setting_title_global :
				// parentHandler is non-null only when there is a parent activity, and that is also
				// the only case in which onKeyUp opens this menu.
				activity.parentHandler.sendRefresh();
				break;
			default :
				done = false;
				break;
		}

		return done;
	}

}
