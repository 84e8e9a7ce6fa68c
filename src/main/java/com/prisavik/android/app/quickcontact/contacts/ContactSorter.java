/*
 * Sorts contact lists in place by sortingColumn, using one shared comparator built in the static
 * initializer.
 */
package com.prisavik.android.app.quickcontact.contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ContactSorter {

    private static ContactSorter instance;

    private static final Comparator comparator;

    public static void sort(ArrayList contacts) {
        // Collections.sort is stable, so contacts with equal keys keep their relative order.
        Collections.sort(contacts, comparator);
    }

    static {
        instance = new ContactSorter();
        comparator = new ContactNameComparator();
    }
}
