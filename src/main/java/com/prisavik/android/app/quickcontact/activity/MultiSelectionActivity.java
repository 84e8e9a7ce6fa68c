/*
 * Builds one tab for each activity that answers the multiselect action and category, hands every
 * tab the extras this activity was launched with, and opens the tab named by the "selected" extra.
 * When several activities share a class name, only one tab is made, for the one whose package name
 * sorts first.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.TabHost;

import com.prisavik.android.app.quickcontact.util.AppUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class MultiSelectionActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.applyWindowSettings(this, AppUtils.loadProfile(getIntent()));

		Bundle b = getIntent().getExtras();

		AppUtils.setFullscreen(b.getBoolean("fullScreen"), this);

		TabHost tabHost = getTabHost(); // The activity TabHost

		Intent intent = new Intent("prisavik.action.multiselect");
		String CATEGORY_MULTISELECT = "prisavik.category.embed.multiselect";
		intent.addCategory(CATEGORY_MULTISELECT);
		// Both categories are on the intent, so an activity must declare both to be listed.
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		List<ResolveInfo> infos = getPackageManager().queryIntentActivities(
				intent, 0);

		final PackageManager pm = getPackageManager();

		// Sorted first: the map keeps this order, and the tabs are built from it.
		Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));

		LinkedHashMap<String, ActivityInfo> acts = new LinkedHashMap<String, ActivityInfo>();

		// remove duplications
		for (ResolveInfo si : infos) {
			ActivityInfo ai = si.activityInfo;

			ActivityInfo ar = acts.get(ai.name);
			if (ar != null) {
				// multiple install
				// keep the one with the smaller package name
				if (ai.packageName.compareTo(ar.packageName) < 0) {
					acts.put(ai.name, ai);
				}
			} else {
				acts.put(ai.name, ai);
			}
		}

		Collection<ActivityInfo> actSet = acts.values();

		for (ActivityInfo i : actSet) {
			String pkg = i.packageName;
			String name = i.name;

			Intent newIntent = new Intent();
			newIntent.setClassName(pkg, name);
			newIntent.putExtras(b);

			tabHost.addTab(tabHost
					.newTabSpec(name)
					.setIndicator(i.loadLabel(pm), i.loadIcon(pm))
					.setContent(newIntent));
		}
		// select the requested tab
		String sel = getIntent().getStringExtra("selected");
		if (sel != null) {
			// Tab tags are activity class names, so "selected" must hold one to match.
			tabHost.setCurrentTabByTag(sel);
		}
	}
}
