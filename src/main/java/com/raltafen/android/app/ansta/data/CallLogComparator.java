/*
 * Orders call-log groups for Collections.sort in CallLogLoader.sort, which calls setSortOrder
 * before each sort, so the key and direction stay fixed for a whole sort. NameGroups sort by name
 * (key 1), outgoing (key 2) or incoming (key 3), and DateGroups by date (key 4), outgoing or
 * incoming. Each duration key falls back to the other direction on a tie. Direction 2 negates the
 * result: with key 2, outgoing totals of 120 and 60 give 60, negated to -60, so the 120 group
 * comes first.
 */
package com.raltafen.android.app.ansta.data;

import com.raltafen.android.app.ansta.model.DateGroup;
import com.raltafen.android.app.ansta.model.EntryGroup;
import com.raltafen.android.app.ansta.model.NameGroup;

import java.util.Comparator;

/**
 * Compares EntryGroups, which must be of the same subclass in any one call. groupAndSum only
 * builds lists of one kind.
 */
final class CallLogComparator implements Comparator {
    private int direction;
    private int sortKey;

    final void setSortOrder(int key, int direction) {
        this.direction = direction;
        sortKey = key;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        EntryGroup callLog1 = (EntryGroup) o1;
        EntryGroup callLog2 = (EntryGroup) o2;

        // Stays -1, or becomes 1 under direction 2, when sortKey matches no branch for the group's
        // type.
        int result = -1;

        if (callLog1 instanceof NameGroup) {
            NameGroup group1 = (NameGroup) callLog1;
            NameGroup group2 = (NameGroup) callLog2;

            // sortKey
            // 1: contact
            // 2: out
            // 3: in

            if (sortKey == 1) {
                // This is String.compareTo, which is case-sensitive and compares by character
                // code.
                result = group1.name.compareTo(group2.name);
            } else if (sortKey == 2) {
                result = group1.outgoing - group2.outgoing;
                if (result == 0) {
                    result = group1.incoming - group2.incoming;
                }
            } else if (sortKey == 3) {
                result = group1.incoming - group2.incoming;
                if (result == 0) {
                    result = group1.outgoing - group2.outgoing;
                }

            }

            if (direction == 2) {
                result = -result;
            }

        } else if (callLog1 instanceof DateGroup) {
            DateGroup dateGroup1 = (DateGroup) callLog1;
            DateGroup dateGroup2 = (DateGroup) callLog2;
            // sortKey
            // 2: out
            // 3: in
            // 4: date

            if (sortKey == 4) {
                // Compared as longs, so nothing is narrowed to int; equal dates yield 0.
                result = Long.compare(dateGroup1.date, dateGroup2.date);
            } else if (sortKey == 2) {
                result = dateGroup1.outgoing - dateGroup2.outgoing;
                if (result == 0) {
                    result = dateGroup1.incoming - dateGroup2.incoming;
                }
            } else if (sortKey == 3) {
                result = dateGroup1.incoming - dateGroup2.incoming;
                if (result == 0) {
                    result = dateGroup1.outgoing - dateGroup2.outgoing;
                }
            }

            if (direction == 2) {
                result = -result;
            }

        } else {
            // Any EntryGroup other than NameGroup or DateGroup is rejected.
            throw new UnsupportedOperationException();
        }

        return result;
    }
}
