package com.prisavik.android.app.quickcontact.loader;

import com.prisavik.android.app.quickcontact.settings.Settings;

/**
 * Key to look up cached contact lists and maps. Built from the display, sort and grouping settings.
 */
public final class GroupKey
{
    public int displayOption;

    public boolean useGroup;

    public int sortingField;

    /**
     * Constructs an empty key, ready to be filled with copyFrom()
     */
    public GroupKey() {
        ; // Nothing...
    }

    /**
     * Constructs a key from the given values.
     * 
     * @param useGroup
     * @param displayOption
     * @param sortingField
     */
    public GroupKey(boolean useGroup, int displayOption, int sortingField) {
        super();
        this.displayOption = displayOption;
        this.useGroup = useGroup;
        this.sortingField = sortingField;
    }

    /**
     * Mutates the key, so it must not be called on a key already stored in a map, since its hash
     * would change.
     */
    public final void copyFrom(Settings s) {
        displayOption = s.displayOption;
        sortingField = s.sortingField;
        useGroup = s.useGroup;
    }

    /**
     * Two keys are the same if and only if all three fields are the same.
     */
    @Override
    public final boolean equals(Object o) {
        boolean result;

        if (!(o instanceof GroupKey)) {
            result = false;
        } else {
            GroupKey that = (GroupKey) o;
            result = (that.displayOption == displayOption) && (that.useGroup == useGroup) && (that.sortingField == sortingField);
        }
        return result;
    }

    /**
     * Always crunched to match the fields used for equality tests.
     */
    @Override
    public final int hashCode() {
        // All three fields are used, so equal keys hash equally. Example: useGroup, sortingField 2,
        // displayOption 3 gives 7 + 22 + 3 + 13 = 45.
        return ((useGroup) ? 1 : 2) * 7 + sortingField * 11 + displayOption + 13;
    }
}
