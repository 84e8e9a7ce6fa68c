package com.prisavik.android.app.quickcontact.loader;

import com.prisavik.android.app.quickcontact.settings.Settings;

/**
 * Key to look up cached contact lists and maps. Built from the display, sort and grouping settings.
 */
public final class GroupKey
{
    public int count;

    public boolean enabled;

    public int sortOrder;

    /**
     * Constructs an empty key, ready to be filled with copyFrom()
     */
    public GroupKey() {
        ; // Nothing...
    }

    /**
     * Constructs a key from the given values.
     * 
     * @param enabled
     * @param count
     * @param sortOrder
     */
    public GroupKey(boolean enabled, int count, int sortOrder) {
        super();
        this.count = count;
        this.enabled = enabled;
        this.sortOrder = sortOrder;
    }

    /**
     * Mutates the key, so it must not be called on a key already stored in a map, since its hash
     * would change.
     */
    public final void copyFrom(Settings s) {
        // count takes displayOption and enabled takes useGroup.
        count = s.displayOption;
        sortOrder = s.sortingField;
        enabled = s.useGroup;
    }

    /**
     * Two keys are the same if and only if all three fields are the same.
     */
    @Override
    public final boolean equals(Object o) {
        boolean result;

        if ((o instanceof GroupKey) == false) {
            result = false;
        } else {
            GroupKey that = (GroupKey) o;
            result = (that.count == count) && (that.enabled == enabled) && (that.sortOrder == sortOrder);
        }
        return result;
    }

    /**
     * Always crunched to match the fields used for equality tests.
     */
    @Override
    public final int hashCode() {
        // All three fields are used, so equal keys hash equally. Example: enabled, sortOrder 2,
        // count 3 gives 7 + 22 + 3 + 13 = 45.
        return ((enabled) ? 1 : 2) * 7 + sortOrder * 11 + count + 13;
    }
}
