/*
 * A contact that carries a text label; Paginator creates one for each section header row.
 */
package com.prisavik.android.app.quickcontact.contacts;

public final class LabeledContact extends Contact {
    public String label;

    public LabeledContact(String lab) {
        label = lab;
    }
}
