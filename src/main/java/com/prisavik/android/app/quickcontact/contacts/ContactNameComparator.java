/*
 * Orders contacts by their sortingColumn strings in natural String order, which is case-sensitive.
 */
package com.prisavik.android.app.quickcontact.contacts;

import java.util.Comparator;

final class ContactNameComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        Contact contact1 = (Contact) o1;
        Contact contact2 = (Contact) o2;
        // A null sortingColumn on either contact throws NullPointerException.
        return contact1.sortingColumn.compareTo(contact2.sortingColumn);
    }
}
