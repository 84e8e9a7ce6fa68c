package com.prisavik.android.app.util;

import com.yang.android.ansta.R;

/**
 * Declares no members but the theme attributes; final so it cannot be extended.
 */
public final class AppConstants {

	/**
	 * Theme attributes read by index: 0 the window background, 29 checked, 30 unchecked, 34 the
	 * default contact image, 39 sort up, 40 sort down. The other slots stay 0.
	 */
	public static final int[] THEME_ATTRS = new int[41];

	static {
		THEME_ATTRS[0] = android.R.attr.windowBackground;
		THEME_ATTRS[29] = R.attr.checkedImage;
		THEME_ATTRS[30] = R.attr.uncheckedImage;
		THEME_ATTRS[34] = R.attr.defaultContactImage;
		THEME_ATTRS[39] = R.attr.sortUpImage;
		THEME_ATTRS[40] = R.attr.sortDownImage;
	}
}
