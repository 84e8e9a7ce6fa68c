/*
 * Holds the name, phone and type TextViews of one view, fixed at construction.
 */
package com.prisavik.android.app.quickcontact.contacts.views;

import android.widget.TextView;

public final class ViewHolder {
    public final TextView nameView;

    public final TextView phoneView;

    public final TextView typeView;

    public ViewHolder(TextView nameView, TextView phoneView, TextView typeView) {
        this.nameView = nameView;
        this.phoneView = phoneView;
        this.typeView = typeView;
    }
}
