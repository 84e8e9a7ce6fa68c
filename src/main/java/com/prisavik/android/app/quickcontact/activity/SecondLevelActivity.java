/*
 * Base activity that reads its launch settings from the starting intent into launchData and
 * applies them to the window before subclasses build their views.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.os.Bundle;

import com.prisavik.android.app.quickcontact.settings.Settings;
import com.prisavik.android.app.quickcontact.util.AppUtils;

public class SecondLevelActivity extends Activity {
	/** 启动加载数据的参数. */
	protected Settings	launchData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		launchData = AppUtils.loadProfile(getIntent());

		AppUtils.applyWindowSettings(this, launchData);
	}

}
