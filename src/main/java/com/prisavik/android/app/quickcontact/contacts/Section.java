/*
 * A contact list with a title, which Paginator shows in the section's header row.
 */
package com.prisavik.android.app.quickcontact.contacts;

import java.util.ArrayList;

public final class Section extends ContactList {
    protected String title;

    public Section(ArrayList items, String title) {
        this.setItems(items);
        this.title = title;
    }
}
