/*
 * Wraps a list of items behind a getter and a setter.
 */
package com.prisavik.android.app.quickcontact.contacts;

import java.util.ArrayList;

public class ContactList {

    private ArrayList items;

    public final ArrayList getItems() {
        return this.items;
    }

    public final void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * Throws NullPointerException if setItems was never called.
     */
    public final int count() {
        return this.items.size();
    }
}
