/*
 * A titled group within an account, with a sort key, a visibility flag and an optional member
 * list.
 */
package com.prisavik.android.app.quickcontact.contacts;

import java.util.ArrayList;

public final class ContactGroup {
    private Account2 account;

    public final int id;

    public final String title;

    private String description;

    public int sortKey;

    private boolean visible;

    public ArrayList members;

    public ContactGroup(Account2 account, int id, String title, String desc, int sortKey, boolean visible) {
        this.account = account;
        this.id = id;
        this.title = title;
        this.description = desc;
        this.sortKey = sortKey;
        this.visible = visible;
    }

    public final int memberCount() {
        // A members list that was never set counts as zero members.
        return this.members == null ? 0 : this.members.size();
    }

    public final String getAccountName() {
        // Returns null when the group has no account.
        return this.account == null ? null : this.account.accountName;
    }
}
