/*
 * Base activity that loads launch settings from the starting intent, styles the window, and holds
 * a LookupTables and the shared ContactManager for subclasses, releasing the manager on destroy.
 * It also keeps at most one progress dialog open at a time.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.prisavik.android.app.util.AppConstants;
import com.prisavik.android.app.quickcontact.task.ContactManager;
import com.prisavik.android.app.quickcontact.ui.LookupTables;
import com.prisavik.android.app.quickcontact.settings.Settings;
import com.prisavik.android.app.quickcontact.util.AppUtils;

public class MultiSelectionSecondLevelActivity extends Activity {
	private ProgressDialog progressDialog;

	/** 启动加载数据的参数. */
	protected Settings launchData;
	/** 影射表. */
	protected LookupTables lookupTables;
	/** 数据管理类. */
	protected ContactManager dataManager;

	protected final void showProgress(boolean show, String message) {
		// Showing first dismisses any dialog still open, so repeated calls never stack dialogs;
		// hiding clears the reference, so a second hide does nothing.
		if (show) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(this, null, message, true, false);
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		launchData = AppUtils.loadProfile(getIntent());

		// When the activity is hosted in a parent, only the theme and window background are
		// applied; a standalone activity gets the full window settings.
		if (getParent() != null) {
			AppUtils.applyTheme(launchData.keyTheme, this);
			getWindow().setBackgroundDrawable(AppUtils.getThemeDrawable(this, AppConstants.THEME_ATTRS, 0));
		} else {
			AppUtils.applyWindowSettings(this, launchData);
		}

		lookupTables = new LookupTables();
		dataManager = ContactManager.getInstance();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dataManager.release();
		lookupTables = null;
		dataManager = null;
	}
}
