/*
 * Shows or hides the custom-date and billing-cycle panels when a range radio button is clicked.
 * range_select shows only the date panel, range_billing_cycle shows only the billing panel, and
 * the three preset ranges hide both. Any other id also hides both, because both flags start false.
 */
package com.raltafen.android.app.ansta.setting;

import android.view.View;

import com.prisavik.android.app.quickcontact.util.ViewUtils;
import com.yang.android.ansta.R;

final class RangeClickListener implements View.OnClickListener {

	private View rangeView;
	private View billingView;
	private AnstaSettingUi ui;

	RangeClickListener(AnstaSettingUi ui, View rangeView, View billingView) {
		this.ui = ui;
		this.rangeView = rangeView;
		this.billingView = billingView;
	}

	@Override
	public final void onClick(View v) {
		boolean rangeVisible = false;
		boolean billingVisible = false;

		switch (v.getId()) {
		case R.id.range_select:
			rangeVisible = true;
			billingVisible = false;
			break;

		case R.id.range_all_time:
		case R.id.range_last_month:
		case R.id.range_last_week:
			rangeVisible = false;
			billingVisible = false;
			break;

		case R.id.range_billing_cycle:
			rangeVisible = false;
			billingVisible = true;
			break;

		default:
		}

		// Both panels are updated on every click, so a panel left visible by bind is hidden once
		// another range is chosen.
		if (!rangeVisible) {
			ViewUtils.setVisibilityIfChanged(rangeView, View.GONE);
		} else {
			ViewUtils.setVisibilityIfChanged(rangeView, View.VISIBLE);
		}

		if (!billingVisible) {
			ViewUtils.setVisibilityIfChanged(billingView, View.GONE);
		} else {
			ViewUtils.setVisibilityIfChanged(billingView, View.VISIBLE);
		}

	}
}
