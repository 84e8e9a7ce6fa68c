/*
 * Dialog button handler that calls startTask(1, true) on its MultiSelectionGroupActivity,
 * whichever button is pressed.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.DialogInterface;

final class MultiSelectionConfirmListener implements DialogInterface.OnClickListener {
	private MultiSelectionGroupActivity activity;

	MultiSelectionConfirmListener(MultiSelectionGroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		activity.startTask(1, true);
	}
}
