/*
 * Builds the option menu for the call-log screen from string and icon resources, passing each
 * item's string resource in both the first and third positions. The global-settings item is added
 * only when the activity has a parent, giving four items instead of three. Clicks are not handled
 * here: onMenuItemClicked returns false for every id.
 */
package com.raltafen.android.app.ansta.activity;

import com.prisavik.android.app.quickcontact.ui.MenuListener;
import com.prisavik.android.app.quickcontact.ui.OptionMenu;
import com.yang.android.ansta.R;

public final class AnstaMenuBuilder extends MenuListener {

	private Ansta ansta;
	
	public AnstaMenuBuilder(Ansta ansta) {
		this.ansta = ansta;
	}
	
	@Override
	public boolean onMenuItemClicked(int id) {
		return false;
	}

	@Override
	public boolean buildMenu() {
		OptionMenu menu = getMenu();
		
		menu.addItem(R.string.dialog_add_contact,
				R.drawable.icon_add_contact,
				R.string.dialog_add_contact);
		menu.addItem(R.string.dialog_setting_local,
				R.drawable.icon_setting_local,
				R.string.dialog_setting_local);
		
		if (ansta.getParent() != null) {
			menu.addItem(R.string.setting_title_global,
					R.drawable.icon_setting,
					R.string.setting_title_global);
		}
		menu.addItem(R.string.dialog_about,
				R.drawable.icon_about,
				R.string.dialog_about);
		
		return true;
	}

	
}
