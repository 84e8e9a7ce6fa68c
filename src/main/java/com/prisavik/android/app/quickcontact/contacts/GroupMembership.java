/*
 * Pairs a contact with a group it belongs to.
 */
package com.prisavik.android.app.quickcontact.contacts;

public final class GroupMembership {
    public ContactGroup group;

    public Contact contact;

    public GroupMembership(ContactGroup group, Contact contact) {
        this.group = group;
        this.contact = contact;
    }
}
