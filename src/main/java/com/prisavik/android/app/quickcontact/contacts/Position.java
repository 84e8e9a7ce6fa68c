/*
 * Row lookup result filled by Paginator.locate; itemIndex is -1 for a header row.
 */
package com.prisavik.android.app.quickcontact.contacts;

public final class Position {

    public Contact contact;

    public Contact secondContact;

    public Section section;

    public int sectionIndex;

    public int itemIndex;
}
