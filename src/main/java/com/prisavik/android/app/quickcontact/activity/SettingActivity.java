/*
 * Settings screen whose behavior comes from a ViewController class named by the intent's
 * templateClass extra and built by reflection from the intent extras. The controller binds to the
 * inflated settings view. OK asks the controller to collect results into a bundle, adds a changes
 * array and returns them; Cancel returns a canceled result with no data.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.prisavik.android.app.quickcontact.settings.ViewController;
import com.yang.android.ansta.R;

/**
 * 负责绑定设置的界面的UI对象,并根据模板处理模板时定义对应自定义控件类中的业务.
 */
public class SettingActivity extends SecondLevelActivity implements View.OnClickListener {
	private ViewController controller;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.button_ok) {
			Bundle bundle = new Bundle();
			int[] result = controller.measure(findViewById(R.id.setting_root), bundle);
			bundle.putIntArray("changes", result);

			Intent data = new Intent();
			data.putExtras(bundle);
			setResult(RESULT_OK, data);

			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String controllerClassName = intent == null ? null : intent
				.getStringExtra("templateClass");
		// A missing intent or extra ends onCreate with an exception, as does any reflection
		// failure below, such as a class without a Bundle constructor, wrapped in a
		// RuntimeException.
		if (controllerClassName == null) {
			throw new RuntimeException("No setting template class specified");
		}
		try {
			Class<?> controllerClass = Class.forName(controllerClassName);
			controller = (ViewController) controllerClass.getConstructor(Bundle.class)
					.newInstance(intent.getExtras());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		setContentView(R.layout.setting_template);

		ViewStub stub = (ViewStub) findViewById(R.id.stub_import);
		stub.setLayoutResource(R.layout.setting_ansta);
		// The stub is inflated before bind so the controller can find the settings views under
		// setting_root.
		stub.setVisibility(View.VISIBLE);

		controller.bind(findViewById(R.id.setting_root));

		TextView titleView = (TextView) findViewById(R.id.setting_title);
		titleView.setText(R.string.app_name_ansta);

		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a controller that was never created.
		if (controller != null) {
			controller.clear();
		}
	}
}
