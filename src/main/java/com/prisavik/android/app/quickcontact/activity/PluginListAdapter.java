/*
 * Turns the plugin table into list rows, drawing each plugin's icon, name and description from its
 * resource ids and labeling it as installed or installable. Each getView checks installation by
 * asking the package manager for any activity in the plugin's package.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavik.android.app.util.UiUtils;
import com.yang.android.ansta.R;

import java.util.List;

final class PluginListAdapter extends BaseAdapter {

	private PluginListActivity activity;
	private int[][] plugins;

	public PluginListAdapter(PluginListActivity activity, int[][] plugins) {
		this.activity = activity;
		this.plugins = plugins;
	}

	@Override
	public final int getCount() {
		// Each outer array entry is one row, and getItem returns that four-int array itself.
		return plugins.length;
	}

	@Override
	public final Object getItem(int position) {
		return plugins[position];
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();

		// Recycled rows are reused; every field, including the install label, is overwritten
		// below, so no text from an earlier row remains.
		View result = convertView == null ?
			UiUtils.inflateLayout(R.layout.plugin_list_entry, context)
				: convertView;

		int[] plugin = (int[]) getItem(position);

		ImageView iconView = (ImageView) result.findViewById(R.id.icon);
		iconView.setImageResource(plugin[3]);

		((TextView) result.findViewById(R.id.name)).setText(plugin[1]);

		((TextView) result.findViewById(R.id.description)).setText(plugin[2]);

		// Check whether the plugin is installed.
		String packageName = context.getString(plugin[0]);
		Intent intent = new Intent();
		intent.setPackage(packageName);
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent,
				0);
		// A null result or an empty one counts as not installed.
		boolean installed = resolveInfos != null && resolveInfos.size() != 0;

		if (installed) {
			((TextView) result.findViewById(R.id.install)).setText(R.string.plugin_installed);
		} else {
			((TextView) result.findViewById(R.id.install)).setText(R.string.plugin_install);
		}

		return result;
	}

}
