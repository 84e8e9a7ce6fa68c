/*
 * Shows each group of the given accounts as an expandable header with its member contacts as
 * children, and keeps the selection in lookupTables.cache, a map from contact id to Contact.
 * setData flattens the accounts' group lists into one list that every position-based getter
 * indexes. A contact counts as selected exactly when its id is a key in the cache, and the bulk
 * methods and onChildClick change only that map. getChildView stores a GroupMembership tag on each
 * row that onChildClick reads back, and the check image is drawn from the cache each time a row is
 * bound.
 */
package com.prisavik.android.app.quickcontact.loader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavik.android.app.util.AppConstants;
import com.prisavik.android.app.util.UiUtils;
import com.prisavik.android.app.quickcontact.ui.LookupTables;
import com.prisavik.android.app.quickcontact.contacts.Account2;
import com.prisavik.android.app.quickcontact.contacts.Contact;
import com.prisavik.android.app.quickcontact.contacts.ContactGroup;
import com.prisavik.android.app.quickcontact.contacts.GroupMembership;
import com.prisavik.android.app.quickcontact.settings.Settings;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.prisavik.android.app.quickcontact.util.ViewUtils;
import com.yang.android.ansta.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Expandable list adapter that shows the contacts of every group; clicking a contact toggles its selection.
 */
public final class ContactGroupAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener
{
    private LookupTables lookupTables;

    private Settings settings;

    /**
     * Groups of all accounts in setData order, so group positions run across account boundaries.
     */
    private ArrayList groups = new ArrayList();

    /**
     * Constructor for {@code ContactGroupAdapter} which needs the {@link LookupTables} and {@link Settings} which it
     * sets into attributes.
     * 
     * @param l the {@link LookupTables}
     * @param s the {@link Settings}
     */
    public ContactGroupAdapter(LookupTables l, Settings s) {
        lookupTables = l;
        settings = s;
    }

    /**
     * Adds every contact of the shown groups to the selection.
     */
    public final void selectAll() {
        // Putting only absent ids means a contact that is in several shown groups is stored once,
        // under the first Contact found for it.
        for (int i = 0; i < groups.size(); i++) {
            ContactGroup g = (ContactGroup) groups.get(i);
            ArrayList contacts = g.members;
            for (int j = 0; j < contacts.size(); j++) {
                Contact c = (Contact) contacts.get(j);
                long contactId = c.contactId;
                if (!lookupTables.cache.containsKey(contactId)) {
                    lookupTables.cache.put(contactId, c);
                }
            }
        }
    }

    /**
     * Replaces the shown groups with the groups of the given accounts.
     * 
     * @param a {@link Account2}[]
     */
    public final void setData(Account2[] a) {
        // Clearing first replaces the data instead of adding to it; notifyDataSetChanged then
        // makes the list rebind every position against the new groups.
        groups.clear();
        for (int i = 0; i < a.length; i++) {
            ArrayList g = a[i].groups;
            final int size = g.size();
            for (int j = 0; j < size; j++) {
                ContactGroup group = (ContactGroup) g.get(j);
                // memberCount() is called on each group as it is added; its return value is not
                // kept here.
                group.memberCount();
                groups.add(group);
            }
        }
        notifyDataSetChanged();
    }

    public final void selectNone() {
        for (int i = 0; i < groups.size(); i++) {
            ContactGroup g = (ContactGroup) groups.get(i);
            ArrayList contacts = g.members;
            for (int j = 0; j < contacts.size(); j++) {
                Contact c = (Contact) contacts.get(j);
                long key = c.contactId;
                // A contact listed in several groups is removed on its first match; the later
                // matches fail the check and change nothing.
                if (lookupTables.cache.containsKey(key)) {
                    lookupTables.cache.remove(key);
                }
            }
        }
    }

    public final void inverseSelection() {
        // A contact in several shown groups is flipped only once.
        HashSet flipped = new HashSet();
        for (int i = 0; i < groups.size(); i++) {
            ContactGroup g = (ContactGroup) groups.get(i);
            ArrayList cv = g.members;
            for (int j = 0; j < cv.size(); j++) {
                Contact c = (Contact) cv.get(j);
                long key = c.contactId;
                // add returns false for an id that is already in the set, so later copies of the
                // contact are skipped; without this, a contact in two groups would be flipped
                // twice and end unchanged.
                if (!flipped.add(key)) {
                    continue;
                }
                if (lookupTables.cache.containsKey(key)) {
                    lookupTables.cache.remove(key);
                } else {
                    lookupTables.cache.put(key, c);
                }
            }
        }
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return ((ContactGroup) groups.get(groupPosition)).members.get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return ((Contact) ((ContactGroup) groups.get(groupPosition)).members.get(childPosition)).contactId;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup vg) {
        TextView tv;
        ImageView iv;

        // A recycled row is reused and only its content is replaced; a new row is inflated only
        // when none is passed in.
        if (v == null) {
            v = UiUtils.inflateLayout(R.layout.group_child_entry_checkable_noimage, vg.getContext());
        }
        Contact child = (Contact) getChild(groupPosition, childPosition);
        tv = (TextView) v.findViewById(R.id.text);
        iv = (ImageView) v.findViewById(R.id.check_image);
        tv.setText(child.displayName);
        ViewUtils.setTextSizeIfChanged(tv, settings.textSize);
        
        GroupMembership tag = (GroupMembership) v.getTag();
        // The tag of a recycled row is updated in place rather than replaced, so onChildClick
        // always finds the group and contact this row shows now.
        if (v.getTag() == null) {
            v.setTag(new GroupMembership((ContactGroup) getGroup(groupPosition), child));
        } else {
            tag.group = (ContactGroup) getGroup(groupPosition);
            tag.contact = child;
        }
        // Theme index 29 is drawn for a selected contact and 30 for an unselected one, the same
        // pair that onChildClick uses.
        if (lookupTables.cache.containsKey(child.contactId)) {
        	iv.setImageDrawable(AppUtils.getThemeDrawable(vg.getContext(), AppConstants.THEME_ATTRS, 29));
        }
        else {
        	iv.setImageDrawable(AppUtils.getThemeDrawable(vg.getContext(), AppConstants.THEME_ATTRS, 30));
        }
        return v;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return ((ContactGroup) groups.get(groupPosition)).members.size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return ((ContactGroup) groups.get(groupPosition)).id;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup vg) {
        if (v == null) {
            v = UiUtils.inflateLayout(R.layout.group_expandable_group_header, vg.getContext());
        }
        ContactGroup g = (ContactGroup) getGroup(groupPosition);
        TextView groupName = (TextView) v.findViewById(R.id.group);
        TextView groupSize = (TextView) v.findViewById(R.id.group_size);
        // Example: a group titled Work in account a gives "Work [a]"; an untitled group with a
        // null account name, such as the extra account built by loadAccounts, gives the no-account
        // string; an untitled group of account a gives the no-group string followed by " [a]".
        String s = "";
        if (g.title != null) {
            s = g.title + " [" + g.getAccountName() + "]";
        } else if (g.getAccountName() == null) {
            s = vg.getResources().getString(R.string.contact_no_account);
        } else {
            s = vg.getResources().getString(R.string.contact_no_group) + " [" + g.getAccountName() + "]";
        }
        groupName.setText(s);
        groupSize.setText(String.valueOf(g.memberCount()));
        v.setTag(g);
        // The size label is resized only when the call for the name label returns true.
        if (ViewUtils.setTextSizeIfChanged(groupName, settings.textSize)) {
            ViewUtils.setTextSizeIfChanged(groupSize, settings.textSize);
        }
        return v;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are not unique in this adapter: each account's group of ungrouped contacts has id
        // -1, and a contact id can appear under several groups.
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Group header views carry a ContactGroup tag, so only child rows pass this check.
        if (v.getTag() instanceof GroupMembership) {
            GroupMembership gm = (GroupMembership) v.getTag();
            ImageView markingImage = (ImageView) v.findViewById(R.id.check_image);
            Contact contact = gm.contact;
            long contactId = contact.contactId;
            if (lookupTables.cache.containsKey(contactId)) {
                lookupTables.cache.remove(contactId);            
                markingImage.setImageDrawable(AppUtils.getThemeDrawable(parent.getContext(), AppConstants.THEME_ATTRS, 30));
            } else {
                lookupTables.cache.put(contactId, contact);
                markingImage.setImageDrawable(AppUtils.getThemeDrawable(parent.getContext(), AppConstants.THEME_ATTRS, 29));
            }
        }
        // Returning true marks the click as handled, even when the tag is not a GroupMembership.
        return true;
    }
}
