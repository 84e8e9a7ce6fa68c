/*
 * Edits one AnstaSettings profile in a settings view. The constructor requires a "profile" string
 * in the bundle and restores the settings from it; bind copies those values into the widgets and
 * wires the click listeners; measure reads the widgets back. The range radio group maps to types 0
 * to 4 (all time, last week, last month, custom dates, billing cycle) and the rounding group maps
 * to 1 or -1. Custom dates are chosen in a DatePickerDialog whose DateSetListener writes
 * yyyy-MM-dd text into the tapped field, which measure later parses.
 */
package com.raltafen.android.app.ansta.setting;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisavik.android.app.quickcontact.settings.RadioGroupUtils;
import com.prisavik.android.app.quickcontact.settings.ViewController;
import com.yang.android.ansta.R;

import java.text.ParseException;
import java.util.Date;

public class AnstaSettingUi extends ViewController implements View.OnClickListener {

	private AnstaSettings settings;

	public AnstaSettingUi(Bundle bundle) {
		super(bundle);
		
		String profile = bundle.getString("profile");
		// A missing profile stops construction with a RuntimeException before any settings are
		// read.
		if (profile == null) throw new RuntimeException("Error, must give a profile value");
		
		settings = new AnstaSettings(profile);
		settings.restore(bundle);
	}

	/**
	 * Opens the picker on the given date. Date.getYear counts years from 1900, so 1900 is added
	 * back; getMonth is zero-based, like the picker's month argument.
	 */
	private static DatePickerDialog createDatePicker(String title,
			Date date, TextView textView) {
		DatePickerDialog dialog = new DatePickerDialog(textView.getContext(),
				new DateSetListener(textView), date.getYear() + 1900, date
						.getMonth(), date.getDate());
		dialog.setTitle(title);
		return dialog;
	}

	/**
	 * Turns a yyyy-MM-dd field into epoch milliseconds in the default time zone, at 00:00:00 of
	 * that day or, with endTime, at 23:59:59. Text that fails to parse yields -1, the same value
	 * the settings use for an unset bound.
	 */
	private static long parseDateBound(String text, boolean endTime) {
		long bound = -1L;
		try {
			Date date = AnstaSettings.dateFormat
					.parse(text);

			if (endTime) {
				date.setHours(23);
				date.setMinutes(59);
				date.setSeconds(59);
			} else {
				date.setHours(0);
				date.setMinutes(0);
				date.setSeconds(0);
			}
			bound = date.getTime();
		} catch (ParseException e) {
			// keep -1 when the text is not a date
		}
		return bound;
	}

	/**
	 * Any exception, not only ParseException, falls back to the current date, so the picker always
	 * opens on some day.
	 */
	private static final Date parseDate(String text) {
		Date date;
		try {
			date = AnstaSettings.dateFormat
					.parse(text);

			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
		} catch (Exception e) {
			date = new Date();
		}
		return date;
	}

	@Override
	public final void bind(View view) {
		// onClick acts only on the start_date and end_date ids; any other id reaches the empty
		// default branch.
		view.findViewById(R.id.text_from).setOnClickListener(this);
		view.findViewById(R.id.text_to).setOnClickListener(this);
		view.findViewById(R.id.start_date).setOnClickListener(this);
		view.findViewById(R.id.end_date).setOnClickListener(this);

		// The value arrays pair with the id arrays by index. measure uses the same pairs, so
		// changing one side means changing both.
		RadioGroupUtils.setSelectedValue(view, R.id.radio_round,
				new int[] { R.id.radio_round_min, R.id.radio_no_round },
				new int[] { 1, -1 }, settings.rounding);

		RadioGroupUtils.setSelectedValue(view, R.id.radio_group_range,
				new int[] { R.id.range_all_time, R.id.range_last_week,
						R.id.range_last_month, R.id.range_select,
						R.id.range_billing_cycle }, new int[] { 0, 1, 2, 3, 4 },
				settings.rangeType);

		// Showing 3rd level data.
		if (settings.rangeType == 3) {
			// Only the panel for the stored range type is shown here; later switches between types
			// are handled by RangeClickListener.
			view.findViewById(R.id.range_select_child).setVisibility(
					View.VISIBLE);
		} else if (settings.rangeType == 4) {
			view.findViewById(R.id.billing_cycle_child).setVisibility(
					View.VISIBLE);
		}

		// A bound of -1 is unset and shows the pick label; any other value is stored milliseconds,
		// formatted back to yyyy-MM-dd.
		if (settings.rangeStart != -1) {
			((TextView) view.findViewById(R.id.start_date))
					.setText(AnstaSettings.dateFormat
							.format(new Date(settings.rangeStart)));
		} else {
			((TextView) view.findViewById(R.id.start_date))
					.setText(R.string.label_click_to_pick);
		}
		if (settings.rangeEnd != -1) {
			((TextView) view.findViewById(R.id.end_date))
					.setText(AnstaSettings.dateFormat
							.format(new Date(settings.rangeEnd)));
		} else {
			((TextView) view.findViewById(R.id.end_date))
					.setText(R.string.label_click_to_pick);
		}

		((TextView) view.findViewById(R.id.billing_start))
				.setText(Integer.toString(settings.billingStartDate));

		((CheckBox) view.findViewById(R.id.zero_calls))
				.setChecked(settings.displayZero);

		// Regist listener
		final View selectChildView = view.findViewById(R.id.range_select_child);
		final View billingCycleView = view
				.findViewById(R.id.billing_cycle_child);

		// One listener serves all five range buttons and toggles the two child panels by the
		// clicked id.
		final View.OnClickListener rangeListener = new RangeClickListener(this, selectChildView,
				billingCycleView);
		view.findViewById(R.id.range_select).setOnClickListener(rangeListener);
		view.findViewById(R.id.range_billing_cycle).setOnClickListener(rangeListener);
		view.findViewById(R.id.range_all_time).setOnClickListener(rangeListener);
		view.findViewById(R.id.range_last_month).setOnClickListener(rangeListener);
		view.findViewById(R.id.range_last_week).setOnClickListener(rangeListener);
	}

	/**
	 * Compares each widget with the stored settings and updates the field on any difference,
	 * marking the result dirty. Custom dates are compared only for type 3 and the billing day only
	 * for type 4, so a hidden panel never changes the settings. It returns {600} after writing to
	 * the bundle, or null when nothing differed.
	 */
	@Override
	public final int[] measure(View view, Bundle bundle) {
		boolean dirty = false;
		int[] result = null;

		int value = RadioGroupUtils.getSelectedValue(view, R.id.radio_round,
				new int[] { R.id.radio_round_min, R.id.radio_no_round },
				new int[] { 1, -1 });

		if (value != settings.rounding) {
			settings.rounding = value;
			dirty = true;
		}

		value = RadioGroupUtils.getSelectedValue(view, R.id.radio_group_range,
				new int[] { R.id.range_all_time, R.id.range_last_week,
						R.id.range_last_month, R.id.range_select,
						R.id.range_billing_cycle }, new int[] { 0, 1, 2, 3, 4 });
		if (value != settings.rangeType) {
			settings.rangeType = value;
			dirty = true;
		}

		// The start is taken at the first second of its day and the end at the last, so picking
		// the same day for both covers that whole day.
		if (value == 3) {
			long lastSelStart = parseDateBound(((TextView) view
					.findViewById(R.id.start_date)).getText().toString(), false);
			long lastSelEnd = parseDateBound(((TextView) view
					.findViewById(R.id.end_date)).getText().toString(), true);
			if (lastSelStart != settings.rangeStart
					|| lastSelEnd != settings.rangeEnd) {
				settings.rangeStart = lastSelStart;
				settings.rangeEnd = lastSelEnd;
				dirty = true;
			}
		} else if (value == 4) {
			settings.rangeType = 4;

			// Non-numeric billing text prints a stack trace and keeps the stored billing day.
			try {
				int startDate = Integer.parseInt(((TextView) view
						.findViewById(R.id.billing_start)).getText().toString());
				if (startDate != settings.billingStartDate) {
					settings.billingStartDate = startDate;
					dirty = true;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		boolean displayZero = ((CheckBox) view.findViewById(R.id.zero_calls))
				.isChecked();
		if (displayZero != settings.displayZero) {
			settings.displayZero = displayZero;
			dirty = true;
		}

		// Write into argument.
		if (dirty) {
			// Only a changed setting is written to the bundle.
			settings.writeTo(bundle);
			result = new int[] { 600 };
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		// The picker starts on the field's current date, or on today when the field holds no
		// parsable date, and writes the chosen day back into the same TextView.
		final DatePickerDialog picker;

		switch (v.getId()) {
		case R.id.start_date:
			picker = createDatePicker(v.getContext().getString(
					R.string.select_start_date), parseDate(((TextView) v)
					.getText().toString()), (TextView) v);
			picker.show();
			break;

		case R.id.end_date:
			picker = createDatePicker(v.getContext().getString(
					R.string.select_end_date), parseDate(((TextView) v)
					.getText().toString()), (TextView) v);
			picker.show();
			break;

		default:
		}
	}
}
