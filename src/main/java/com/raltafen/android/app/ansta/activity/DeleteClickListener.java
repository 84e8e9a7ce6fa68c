package com.raltafen.android.app.ansta.activity;

import android.content.DialogInterface;

import com.raltafen.android.app.ansta.data.CallLogLoader;
import com.raltafen.android.app.ansta.model.CallRecord;
import com.raltafen.android.app.ansta.model.EntryGroup;

import java.util.ArrayList;

/**
 * An OnClickListener that deletes some or all entries in the call log. If
 * childPosition is -1, then delete all entries in the group specified by
 * groupPosition. Otherwise, just delete the entry specified by childPosition
 * within the group.
 */
final class DeleteClickListener implements DialogInterface.OnClickListener {

	private Ansta ansta;
	private int groupPosition;
	private int childPosition;

	DeleteClickListener(Ansta ansta, int groupPosition, int childPosition) {
		this.ansta = ansta;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The group is looked up when the button is clicked, so the adapter must still hold the
		// list the dialog was opened for.
		EntryGroup group = (EntryGroup) ansta.adapter.getGroup(
				groupPosition);

		// -1 means the whole group, and each record in it is deleted one call at a time.
		if (childPosition == -1) {
			ArrayList calls = group.getItems();
			int size = calls.size();

			for (int i = 0; i < size; i++) {
				CallRecord call = (CallRecord) calls.get(i);
				CallLogLoader.deleteCall(ansta, call.id);
			}
		} else {
			CallRecord call = (CallRecord) group.getItems().get(childPosition);
			CallLogLoader.deleteCall(ansta, call.id);
		}

		// The loader is invalidated before the refresh so that the deleted calls are reloaded out
		// of the view.
		ansta.loader.invalidate();
		ansta.refresh();
	}

}
