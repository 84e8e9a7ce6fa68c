/*
 * A bitmap held softly, so the garbage collector may clear it, with a load state.
 */
package com.prisavik.android.app.quickcontact.contacts.views;

import java.lang.ref.SoftReference;

public final class ImageRef {

    public SoftReference bitmapRef;

    public int loadState;
}
