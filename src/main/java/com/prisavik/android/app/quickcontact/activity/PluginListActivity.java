/*
 * Lists the other plugins and opens a plugin's market page when it is tapped. A header holds
 * market and email support buttons, and a footer shows this app's name and version.
 * getOtherPluginInfos builds the plugin table once in onCreate and hands it to PluginListAdapter,
 * which reads each row as a four-int array. When embedded in a parent activity, a StateRequester
 * talks to that parent and the menu key opens PluginListMenu; standalone, the activity goes
 * fullscreen and the menu key falls through to the default handling.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavik.android.app.util.UiUtils;
import com.prisavik.android.app.quickcontact.ui.OptionMenu;
import com.prisavik.android.app.quickcontact.messaging.ActivityMessenger;
import com.prisavik.android.app.quickcontact.messaging.CallbackBridge;
import com.prisavik.android.app.quickcontact.messaging.StateRequester;
import com.prisavik.android.app.quickcontact.util.AppCategory;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.yang.android.ansta.R;

import java.util.ArrayList;
import java.util.List;

public class PluginListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CallbackBridge {
	/**
	 * Returns {package, name, description, icon} resource ids of every plugin
	 * except this one.
	 */
	private int[][] getOtherPluginInfos() {
		// Each row holds the resource ids {package string, name string, description string, icon
		// drawable} in that order; the adapter and onItemClick rely on index 0 being the package.
		int[][] info = { { R.string.package_main, R.string.app_name_main,
				R.string.app_description_main, R.drawable.icon_main },
				{ R.string.package_ansta, R.string.app_name_ansta,
						R.string.app_description_ansta, R.drawable.icon_ansta },
				{ R.string.package_group_exp, R.string.app_name_group_exp,
						R.string.app_description_group_exp,
						R.drawable.icon_group_exp },
				{ R.string.package_group_vert, R.string.app_name_group_vert,
						R.string.app_description_group_vert,
						R.drawable.icon_group_vert },
				{ R.string.package_starred, R.string.app_name_starred,
						R.string.app_description_starred,
						R.drawable.icon_starred } };

		Resources resources = getResources();
		String packageName = getPackageName();

		// The capacity assumes one row matches the running package; if none matches, the list
		// simply grows.
		List<int[]> infoList = new ArrayList<int[]>(info.length - 1);

		// Ignore current plugin.
		for (int[] ai : info) {
			if (!packageName.equals(resources.getString(ai[0]))) {
				infoList.add(ai);
			}
		}

		return infoList.toArray(new int[infoList.size()][]);
	}

	private ListView pluginList;
	private View headerView;
	private View footerView;
	private PluginListAdapter pluginAdapter;
	/**
	 * Set only when there is a parent activity; onKeyUp opens PluginListMenu, which uses this
	 * field, only when it is non-null.
	 */
	StateRequester parentHandler;

	@Override
	public final void onResult(int command, Object result) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg:
			AppUtils.openMarketPage(getPackageName(), this);
			break;
		case R.id.email:
			StringBuilder builder = new StringBuilder();
			Intent intent = new Intent();
			String appName = getPackageName();

			// Get app name.
			intent.setPackage(appName);
			// A launcher query limited to this package supplies the first launcher activity's
			// label as the display name; if nothing resolves or the label is empty, the package
			// name is kept.
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> resolveInfos = getPackageManager()
					.queryIntentActivities(intent, 0);
			if (resolveInfos != null && resolveInfos.size() != 0) {
				ResolveInfo resolveInfo = resolveInfos.get(0);
				CharSequence label = resolveInfo.loadLabel(getPackageManager());
				if (label != null && label.length() != 0) {
					appName = label.toString();
				}
			}

			// The subject reads "<name> - package:<pkg>, version:<versionName>,
			// code:<versionCode>".
			builder.append(appName).append(" - ").append(
					"package:" + getPackageName() + ", version:"
							+ AppUtils.getVersionName(this) + ", code:"
							+ AppUtils.getVersionCode(this));

			String subject = builder.toString();

			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("message/rfc822");
			email.putExtra(Intent.EXTRA_EMAIL, new String[] {
				"support@app.example"
			});
			if (subject != null) {
				email.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			// Starting the send intent fails when no app can handle it; a toast reports this
			// instead of letting the exception escape.
			try {
				startActivity(email);
			} catch (Exception e) {
				UiUtils.showToast(this, R.string.no_email_client_configured);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getParent() != null) {
			parentHandler = new ActivityMessenger(getParent());
		} else {
			AppUtils.setFullscreen(true, this);
			AppUtils.applyTheme(0, this);
		}

		setContentView(R.layout.list_standalone);

		pluginList = (ListView) findViewById(R.id.list);
		headerView = UiUtils.inflateLayout(R.layout.plugin_list_header, this);
		// The header and footer are added as non-selectable before setAdapter, and they shift
		// adapter rows down by one list position.
		pluginList.addHeaderView(headerView, null, false);
		footerView = UiUtils.inflateLayout(R.layout.plugin_list_footer, this);
		pluginList.addFooterView(footerView, null, false);
		pluginAdapter = new PluginListAdapter(this, getOtherPluginInfos());
		pluginList.setAdapter(pluginAdapter);
		pluginList.setOnItemClickListener(this);

		headerView.findViewById(R.id.msg).setOnClickListener(this);
		headerView.findViewById(R.id.email).setOnClickListener(this);
		// The main app shows its own description; a plugin fills its own name into a shared
		// description template.
		if(AppCategory.isMainCategory(this)) {
			((TextView) headerView.findViewById(R.id.app_description))
					.setText(getString(R.string.app_description_main));
		} else {
			((TextView) headerView.findViewById(R.id.app_description)).setText(getString(
					R.string.app_description_plugin, getString(R.string.app_name)));
		}
		((TextView) footerView.findViewById(R.id.app_name)).setText(R.string.app_name);
		((TextView) footerView.findViewById(R.id.app_version)).setText(AppUtils
				.getVersionName(this));
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// getItemAtPosition accounts for the header offset, so the item is the plugin's int array
		// and index 0 is its package string id.
		String packageName = getString(((int[]) adapterView.getItemAtPosition(position))[0]);
		AppUtils.openMarketPage(packageName, this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes the key so the default menu handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_MENU && parentHandler != null) {
			PluginListMenu menuListener = new PluginListMenu(this);
			new OptionMenu(this, menuListener).createDialog().show();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
