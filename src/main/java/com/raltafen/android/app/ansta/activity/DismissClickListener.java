package com.raltafen.android.app.ansta.activity;

import android.content.DialogInterface;

/**
 * An OnClickListener that dismisses the dialog it is given.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {

	private Ansta ansta;

	DismissClickListener(Ansta ansta) {
		this.ansta = ansta;
	}

	/**
	 * Only closes the dialog. The button index and the stored activity are not used.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
