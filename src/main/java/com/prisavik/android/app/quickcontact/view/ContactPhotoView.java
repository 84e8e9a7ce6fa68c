package com.prisavik.android.app.quickcontact.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prisavik.android.app.util.AppConstants;
import com.prisavik.android.app.quickcontact.util.AppUtils;

/**
 * An image view that shows a contact's photo, or the theme's default contact image.
 */
public class ContactPhotoView extends ImageView {

	public ContactPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void showDefaultPhoto() {
		setImageDrawable(AppUtils.getThemeDrawable(getContext(), AppConstants.THEME_ATTRS, 34));
	}

	/**
	 * Shows the photo of the contact with the given id.
	 */
	public final void setPhoto(Bitmap photo, Long contactId) {
		setImageBitmap(photo);
	}
}
