/*
 * Dialog button handler that, for any button, makes GroupManageActivity refresh its list and then
 * start loading again, in that order.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.DialogInterface;

final class GroupManageConfirmListener implements DialogInterface.OnClickListener {
	private GroupManageActivity activity;

	GroupManageConfirmListener(GroupManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		activity.refreshList();
		activity.startLoad();
	}
}
