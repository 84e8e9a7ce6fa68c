/*
 * Maps between a RadioGroup's checked button and an int setting value through parallel arrays of
 * button ids and values.
 */
package com.prisavik.android.app.quickcontact.settings;

import android.view.View;
import android.widget.RadioGroup;

public final class RadioGroupUtils {
    public static final int getSelectedValue(View root, int groupId, int[] buttonIds,
            int[] values) {
        View group = root.findViewById(groupId);
        int checkedId = ((RadioGroup) group).getCheckedRadioButtonId();

        for (int index = 0; index < buttonIds.length; ++index) {
            if (buttonIds[index] == checkedId) {
                return values[index];
            }
        }

        // Returned when no listed button is checked, including when nothing is checked at all.
        return Integer.MIN_VALUE;
    }

    public static final boolean setSelectedValue(View root, int groupId,
            int[] buttonIds, int[] values, int value) {
        // The first matching value wins, and a value not in the list throws.
        for (int index = 0; index < values.length; ++index) {
            if (values[index] == value) {
                View group = root.findViewById(groupId);
                ((RadioGroup) group).check(buttonIds[index]);
                return true;
            }
        }

        throw new RuntimeException("Invalid raidio group settings");
    }
}
