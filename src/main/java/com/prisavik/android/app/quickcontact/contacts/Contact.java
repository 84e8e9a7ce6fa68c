/*
 * A contact record with its ids, display name, sort key and phone numbers, plus a toString for
 * debug output.
 */
package com.prisavik.android.app.quickcontact.contacts;

import com.prisavik.android.app.quickcontact.util.ViewUtils;

public class Contact {

    public long contactId;

    public long rowId;

    public String displayName;

    public String sortingColumn;

    /**
     * Starts as the shared empty array, so toString can loop without a null check.
     */
    public String[] phones = ViewUtils.EMPTY_STRINGS;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("contact id: ").append(contactId).append(", ");
        sb.append("display name:").append(displayName).append(", ");
        sb.append("sortingColumn:").append(sortingColumn).append(", ");
        sb.append("phone:");
        String[] phoneList = this.phones;
        int count = phoneList.length;

        // Each phone is followed by '|', so two numbers print as "phone:111|222|".
        for (int index = 0; index < count; ++index) {
            String phone = phoneList[index];
            sb.append(phone).append('|');
        }

        return sb.toString();
    }
}
