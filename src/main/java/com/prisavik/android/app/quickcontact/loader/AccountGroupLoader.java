package com.prisavik.android.app.quickcontact.loader;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Pair;

import com.prisavik.android.app.quickcontact.contacts.Account2;
import com.prisavik.android.app.quickcontact.contacts.Contact;
import com.prisavik.android.app.quickcontact.contacts.ContactGroup;
import com.prisavik.android.app.quickcontact.contacts.ContactSorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads the accounts and groups of the device and the group memberships of the contacts, and adds or removes
 * memberships. Contacts come from the {@link ContactLoader}.
 */
public final class AccountGroupLoader
{
    private ContactLoader contactLoader;

    private Context context;

    public AccountGroupLoader(ContactLoader c, Context ctx) {
        contactLoader = c;
        context = ctx;
    }

    /**
     * Adds the contacts in {@code added} to and removes the contacts in {@code removed} from the group; returns the number of
     * inserted and deleted rows.
     */
    public static int updateMemberships(Context c, ContactGroup g, Account2 account, Contact[] added, Contact[] removed) {
        // Every contact in added and removed needs a raw contact in the account, since its raw id is looked up
        // in the map built here.
        int count = 0;
        final String accname = account.accountName;
        final String acctype = account.accountType;
        final String where = "account_name=? and account_type=? and deleted=0";

        ContentResolver cr = c.getContentResolver();
        Cursor cur = cr.query(RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID, RawContacts._ID }, where,
            new String[] { accname, acctype }, null);
        // contact id -> raw contact id
        HashMap m = new HashMap(cur.getCount());
        while (cur.moveToNext()) {
            // If a contact has several raw contacts in the account, the last row read wins.
            m.put((long) cur.getInt(0), (long) cur.getInt(1));
        }
        cur.close();
        // A null or empty array skips that step.
        if (added != null && added.length != 0) {
            count += addMemberships(c, added, g, m);
        }
        if (removed != null && removed.length != 0) {
            count += removeMemberships(c, removed, g, m);
        }
        return count;
    }

    private static int addMemberships(Context c, Contact[] a, ContactGroup g, HashMap m) {
        int count = 0;

        final ContentValues vals = new ContentValues();
        final Integer groupId = g.id;

        ContentResolver cr = c.getContentResolver();
        for (Contact cnt : a) {
            // A membership row ties a raw contact to the group row id through DATA1 and the
            // group-membership mimetype.
            vals.put(ContactsContract.Data.DATA1, groupId);
            vals.put(Data.RAW_CONTACT_ID, ((Long) m.get(cnt.contactId)).toString());
            vals.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            cr.insert(ContactsContract.Data.CONTENT_URI, vals);
            // The single ContentValues is reused, so it is cleared before the next contact.
            vals.clear();
            // Counts every insert, whatever it returned.
            count++;
        }
        return count;
    }

    private static void loadGroups(Account2 a, Context ctx) {
        final String[] cols = new String[] { Groups._ID, Groups.TITLE, Groups.SOURCE_ID, Groups.GROUP_VISIBLE };

        String where = "account_name=? and account_type=? and deleted=?";

        ContentResolver cr = ctx.getContentResolver();
        Cursor cur = cr.query(Groups.CONTENT_URI, cols, where, new String[] { a.accountName, a.accountType, "0" }, Groups._ID);
        ArrayList list;
        int count = cur.getCount();
        // One extra slot for the id -1 group appended below.
        list = new ArrayList(count + 1);
        if (count != 0) {
            while (cur.moveToNext()) {
                list.add(new ContactGroup(a, cur.getInt(0), cur.getString(1), cur.getString(2), -1, cur.getInt(3) == 1));
            }
        }
        cur.close();

        final String[] settingsCols = { ContactsContract.Settings.UNGROUPED_VISIBLE };
        where = "account_name=? and account_type=?";

        cur = cr.query(ContactsContract.Settings.CONTENT_URI, settingsCols, where, new String[] { a.accountName, a.accountType }, null);
        // With no settings row for the account, ungrouped contacts count as visible.
        boolean ungrouped = cur.moveToNext() ? cur.getInt(0) == 1 : true;
        // Group with id -1 holds the contacts of the account without any group
        ContactGroup g = new ContactGroup(a, -1, null, null, -1, ungrouped);
        // The id -1 group is always last and every account gets one, so a.groups is never empty
        // after this.
        list.add(g);
        a.groups = list;
        cur.close();
    }

    private static void loadMemberships(Account2 a, HashMap contacts, HashMap unassigned, Context ctx) {
        final String[] cols = { RawContacts.CONTACT_ID };
        Cursor cur = ctx.getContentResolver().query(RawContacts.CONTENT_URI, cols, "account_name=? and account_type=? and deleted=0",
            new String[] { a.accountName, a.accountType }, null);
        // Contact ids of the account; ids seen in a membership row are removed, so what remains
        // belongs to no group.
        HashSet s = new HashSet(cur.getCount());
        while (cur.moveToNext()) {
            s.add(cur.getLong(0));
        }
        cur.close();

        HashMap gm = new HashMap();
        for (ContactGroup g : (ArrayList<ContactGroup>) a.groups) {
            gm.put(g.id, g);
        }

        ArrayList gl = a.groups;
        if ((gl != null) && (gl.size() != 0)) {
            StringBuilder where = new StringBuilder();
            where.append(Data.MIMETYPE);
            where.append("=? and ");
            where.append(Data.DATA1);
            where.append(" in (");
            // Group ids are ints and are written into the selection; with groups 3, 5 and -1 it
            // reads "mimetype=? and data1 in (3,5,-1)".
            final int size = a.groups.size();
            for (int i = 0; i < size; i++) {
                ((ContactGroup) gl.get(i)).members = new ArrayList();
                if (i != 0) {
                    where.append(',');
                }
                where.append(((ContactGroup) gl.get(i)).id);
            }
            where.append(")");

            final String[] membershipCols = new String[] { GroupMembership.CONTACT_ID, GroupMembership.GROUP_ROW_ID };
            cur = ctx.getContentResolver().query(Data.CONTENT_URI, membershipCols, where.toString(), new String[] { GroupMembership.CONTENT_ITEM_TYPE }, null);
            while (cur.moveToNext()) {
                Integer groupId = cur.getInt(1);
                Long contactId = Long.valueOf(cur.getLong(0));
                ContactGroup g = (ContactGroup) gm.get(groupId);
                if (g != null) {
                    Contact cnt = (Contact) contacts.get(contactId);
                    if (cnt != null) {
                        g.members.add(cnt);
                    }
                }
                // Any membership row in these groups marks the contact as grouped for this account
                // and as assigned overall, even when the contact is not in contacts.
                s.remove(contactId);
                unassigned.remove(contactId);
            }
            cur.close();
        }

        // Contacts of the account without any membership go into the group with id -1
        if (s.size() != 0) {
            // Relies on loadGroups having added the id -1 group; otherwise g is null.
            ContactGroup g = (ContactGroup) gm.get(-1);
            ArrayList gr = new ArrayList(s.size());
            for (Long i : (HashSet<Long>) s) {
                Contact cnt = (Contact) contacts.get(i);
                if (cnt != null) {
                    gr.add(cnt);
                    unassigned.remove(i);
                }
            }
            if (gr.size() != 0) {
                // If none match, the -1 group keeps the empty list set above; otherwise sortKey
                // becomes the member count.
                g.members = gr;
                g.sortKey = gr.size();
            }
        }
        if (gl != null) {
            for (ContactGroup g : (ArrayList<ContactGroup>) gl) {
                if ((g.members != null) && (g.members.size() != 0)) {
                    ContactSorter.sort(g.members);
                }
            }
        }
    }

    private static int removeMemberships(Context c, Contact[] a, ContactGroup g, HashMap m) {
        int count = 0;
        // The mimetype is inlined as a quoted literal; the three ids are bound as arguments.
        final String removeWhere = Data.MIMETYPE + "=\"" + GroupMembership.CONTENT_ITEM_TYPE + "\" and " + Data.RAW_CONTACT_ID + "=? and " + GroupMembership.CONTACT_ID + "=? and " + GroupMembership.GROUP_ROW_ID + "=?";
        ContentResolver cr = c.getContentResolver();
        String rawContactId;
        String contactId;
        String groupId = String.valueOf(g.id);
        for (Contact cnt : a) {
            // As in addMemberships, the contact must have a raw contact in the map.
            rawContactId = ((Long) m.get(cnt.contactId)).toString();
            contactId = String.valueOf(cnt.contactId);
            count += cr.delete(Data.CONTENT_URI, removeWhere, new String[] { rawContactId, contactId, groupId });
        }
        return count;
    }

    /**
     * Splits the contacts of an account into the members of a group and the rest.
     * 
     * @param g the group
     * @param account the account name
     * @param type the account type
     * @return a Pair of the group's members and the account's other contacts
     */
    public final Pair splitContacts(ContactGroup g, String account, String type) {
        ContentResolver cr = context.getContentResolver();
        HashMap m = contactLoader.getContactMap();

        // Contacts of the account that the loader's map lacks are skipped.
        final String where = RawContacts.ACCOUNT_NAME + "=? and " + RawContacts.ACCOUNT_TYPE + "=? and " + RawContacts.DELETED + "=0";

        Cursor cont = cr.query(RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID }, where,
            new String[] { String.valueOf(account), String.valueOf(type) }, null);
        int count = cont.getCount();
        Contact c;
        HashMap map = new HashMap(count);
        Long id;
        while (cont.moveToNext()) {
            id = Long.valueOf(cont.getLong(0));
            c = (Contact) m.get(id);
            if (c == null) {
                continue;
            }
            map.put(id, c);
        }
        cont.close();
        for (Contact cnt : (ArrayList<Contact>) g.members) {
            map.remove(Long.valueOf(cnt.contactId));
        }
        // Non-members come in HashMap order, unsorted; the members list is the group's own list,
        // not a copy.
        ArrayList others = new ArrayList(map.values());
        return new Pair(g.members, others);
    }

    /**
     * Loads all accounts with their groups and the group members. Contacts that are in no group of any account are
     * put into an extra account without name and type.
     */
    public final Account2[] loadAccounts() {
        Context ctx = this.context;

        final Account[] accounts = AccountManager.get(ctx).getAccounts();
        HashMap accMap = new HashMap();
        for (Account a : accounts) {
            Account2 b = new Account2(a.name, a.type);
            // Keyed by name and type so accounts seen again in the groups table are not
            // duplicated.
            accMap.put(a.name + '&' + a.type, b);
        }

        // Accounts that only show up in the groups table
        Cursor c = ctx.getContentResolver().query(Groups.CONTENT_URI,
                new String[] { Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE }, Groups.DELETED + "=0", null, null);
        while (c.moveToNext()) {
            String name = c.getString(0);
            String type = c.getString(1);
            // Rows with both values null are skipped; with only one null the key contains "null"
            // as text.
            if ((name == null) && (type == null)) {
                continue;
            }
            String key = name + '&' + type;
            if (accMap.get(key) == null) {
                accMap.put(key, new Account2(name, type));
            }
        }
        c.close();

        Account2[] accs = (Account2[]) accMap.values().toArray(new Account2[accMap.size()]);

        HashMap mAll = contactLoader.getContactMap();
        // Shallow copy: removals from it leave mAll and the Contact objects untouched.
        HashMap mUnassigned = (HashMap) mAll.clone();

        // Load the groups of every account and fill them with their members
        Account2 ab;
        for (int i = 0, len = accs.length; i < len; i++) {
            ab = accs[i];
            loadGroups(ab, this.context);
            // mUnassigned shrinks across accounts; afterwards it holds only contacts found neither
            // in a membership row of the listed groups nor among the raw contacts of a listed
            // account.
            loadMemberships(ab, mAll, mUnassigned, this.context);
        }

        // When we exit the above cycle there might be some contacts who never appear in memberships
        if (mUnassigned.size() != 0) {
            Account2 a = new Account2(null, null);
            ContactGroup g = new ContactGroup(a, -1, null, null, mUnassigned.size(), false);
            a.groups = new ArrayList(1);
            a.groups.add(g);

            g.members = new ArrayList(mUnassigned.values());
            ContactSorter.sort(g.members);

            // The extra nameless account is appended last.
            Account2[] newAccs = new Account2[accs.length + 1];
            System.arraycopy(accs, 0, newAccs, 0, accs.length);
            newAccs[accs.length] = a;
            accs = newAccs;
        }
        return accs;
    }
}
