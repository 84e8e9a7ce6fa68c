/*
 * Writes the date chosen in a DatePickerDialog into the TextView it was created for, as yyyy-MM-dd
 * text that AnstaSettingUi later parses.
 */
package com.raltafen.android.app.ansta.setting;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {

	private TextView textView;

	public DateSetListener(TextView textView) {
		this.textView = textView;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		// The picker's month is zero-based, the same as Calendar.MONTH, so it is set without
		// adjustment.
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		textView.setText(AnstaSettings.dateFormat.format(cal.getTime()));
	}

}
