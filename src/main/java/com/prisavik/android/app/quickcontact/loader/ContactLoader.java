/*
 * Loads the device's contacts into Contact objects and caches them per settings snapshot.
 * loadContacts runs under the cache lock: on a miss it queries the contacts table with filters
 * taken from the settings and keys each contact by id in a map. It then fills in phone numbers
 * and, if sortingField is non-zero, rebuilds names in the chosen order. Finally it sorts the list
 * and stores both the list and the map. getContactMap reads the map and triggers a load on a miss,
 * and buildIndex splits a sorted list into titled sections.
 */
package com.prisavik.android.app.quickcontact.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;

import com.prisavik.android.app.quickcontact.contacts.Contact;
import com.prisavik.android.app.quickcontact.contacts.ContactSorter;
import com.prisavik.android.app.quickcontact.contacts.Paginator;
import com.prisavik.android.app.quickcontact.contacts.Section;
import com.prisavik.android.app.quickcontact.sort.SortKeyBuilder;
import com.prisavik.android.app.quickcontact.settings.Settings;
import com.yang.android.ansta.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContactLoader
{
    private static final String[] PROJECTION = new String[] {
            Contacts._ID, Contacts.STARRED, Contacts.DISPLAY_NAME
    };
    
    /**
     * Read on every load; its fields decide the query filter, name order, sort language and cache
     * key.
     */
    private Settings settings;
    
    /**
     * Scratch builder reused for the selection text, for joined names and for sort-key building;
     * each use clears it first. Reuse inside loadContacts is possible because the selection string
     * has already been passed to the query.
     */
    private StringBuilder selectionBuilder = new StringBuilder();
    
    /**
     * Collects one contact's numbers at a time; it is copied into a fresh array before being
     * cleared, so no contact shares it.
     */
    private ArrayList phoneBuffer = new ArrayList();
    
    /**
     * Refilled from settings before every cache lookup, so changed settings select a different
     * cache entry.
     */
    private GroupKey cacheKey;
    
    private GroupRegistry cacheStore;
    
    /**
     * Resolved once here and given to contacts whose display name is null or empty.
     */
    private final String unknownLabel;
    
    private Context context;
    
    public ContactLoader(Settings newSetting, Context newContext,
            GroupRegistry newCache)
    {
        // The context is not checked here, but the next lines dereference it, so a null context
        // fails with a NullPointerException.
        if (newSetting == null || newCache == null)
            throw new RuntimeException("Setting or cache is null " + newSetting
                    + "," + newCache);
        
        this.settings = newSetting;
        this.context = newContext;
        this.cacheKey = new GroupKey();
        this.cacheStore = newCache;
        unknownLabel = newContext.getString(R.string.unknown);
    }
    
    private void loadPhoneNumbers(HashMap byContactIdMap, Context context)
    {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        // Rows are ordered by contact id so that all numbers of one contact arrive together; the
        // grouping below depends on this.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] {
                        ContactsContract.Data.CONTACT_ID,
                        CommonDataKinds.Phone.NUMBER
                }, ContactsContract.Data.MIMETYPE + "=?", new String[] {
                    CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                }, ContactsContract.Data.CONTACT_ID);
        
        // The peek below reads a column, which needs at least one row, so an empty result returns
        // early and leaves every contact's phones as they were.
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        
        phoneBuffer.clear();
        ArrayList tempNumbers = phoneBuffer;
        
        // peek at the first contact id, then rewind
        cursor.moveToNext();
        
        // Boxed because it is used as a HashMap key; the map was filled with Long keys, so the
        // lookup must use a Long too.
        Long lastContactId = cursor.getLong(0);
        
        cursor.moveToPrevious();
        
        while (cursor.moveToNext()) {
            long contactId = cursor.getLong(0);
            
            // When the id changes, the collected numbers belong to the previous contact. For
            // example, rows (5,a), (5,b), (7,c) give contact 5 [a,b] here, and contact 7 gets [c]
            // after the loop.
            if (contactId != lastContactId.longValue()) {
                Contact contact = (Contact) byContactIdMap.get(lastContactId);
                // Ids with no loaded contact, such as ones filtered out by the selection, are
                // dropped.
                if (contact != null) {
                    String[] copiedNumbers = (String[]) tempNumbers
                            .toArray(new String[tempNumbers.size()]);
                    contact.phones = copiedNumbers;
                }
                
                tempNumbers.clear();
                lastContactId = contactId;
            }
            
            tempNumbers.add(cursor.getString(1));
        }
        
        // Flushes the last group, which no later id change triggers.
        if (tempNumbers.size() != 0) {
            Contact c = (Contact) byContactIdMap.get(lastContactId);
            if (c != null) {
                c.phones = (String[]) tempNumbers.toArray(new String[tempNumbers
                        .size()]);
            }
        }
        tempNumbers.clear();
        cursor.close();
    }
    
    /**
     * For each structured-name row of a loaded contact, joins the two name parts with a space,
     * skipping empty parts. It then replaces the display name and recomputes the sort key. With
     * given name "Ann" and family name "Lee", option 1 gives "Lee Ann" and option 2 gives "Ann
     * Lee". If both parts are empty, the name from the contacts table stays.
     */
    private void applyNameOrder(HashMap byContactIdMap, int option, Context context)
    {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        Cursor cursor = context
                .getContentResolver()
                .query(uri,
                        new String[] {
                                ContactsContract.Data.CONTACT_ID,
                                CommonDataKinds.StructuredName.GIVEN_NAME,
                                CommonDataKinds.StructuredName.FAMILY_NAME
                        }, ContactsContract.Data.MIMETYPE + "=?",
                        new String[] {
                            CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                        }, null);
        
        phoneBuffer.clear();
        SortKeyBuilder keyBuilder = SortKeyBuilder.forLanguage(settings
                .resolveLanguage());
        
        StringBuilder stringBuilder = selectionBuilder;
        
        CharArrayBuffer firstNameBuffer = new CharArrayBuffer(20);
        CharArrayBuffer lastNameBuffer = new CharArrayBuffer(20);
        
        while (cursor.moveToNext()) {
            Contact contact = (Contact) byContactIdMap.get(cursor.getLong(0));
            if (contact == null)
                continue;
            
            if (option == 2) {
                // given name first
                cursor.copyStringToBuffer(1, firstNameBuffer);
                cursor.copyStringToBuffer(2, lastNameBuffer);
            } else if (option == 1) {
                // family name first
                cursor.copyStringToBuffer(2, firstNameBuffer);
                cursor.copyStringToBuffer(1, lastNameBuffer);
            }
            
            // Cleared per row so that text from the previous contact never leaks into this name.
            stringBuilder.setLength(0);
            
            boolean appended = false;
            
            if (firstNameBuffer.sizeCopied != 0) {
                stringBuilder.append(firstNameBuffer.data, 0,
                        firstNameBuffer.sizeCopied);
                appended = true;
            }
            if (lastNameBuffer.sizeCopied != 0) {
                
                if (appended)
                    stringBuilder.append(' ');
                stringBuilder.append(lastNameBuffer.data, 0,
                        lastNameBuffer.sizeCopied);
                appended = true;
            }
            
            if (appended) {
                contact.displayName = stringBuilder.toString();
                // Cleared again because the sort key builder writes into the same builder.
                stringBuilder.setLength(0);
                contact.sortingColumn = keyBuilder.build(contact.displayName,
                        stringBuilder).toString();
            }
        }
        
        stringBuilder.setLength(0);
        cursor.close();
    }
    
    private ArrayList loadContacts()
    {
        GroupRegistry store = this.cacheStore;
        
        // The whole lookup-or-load runs under the store's lock, so concurrent callers with the
        // same key load once and the second one gets the cached list.
        synchronized (store.lock) {
            this.cacheKey.copyFrom(this.settings);
            ArrayList result = store.getMembers(cacheKey);
            
            if (result != null)
                return result;
            
            Settings setting = this.settings;
            StringBuilder queryBuilder = this.selectionBuilder;
            queryBuilder.setLength(0);
            
            // Display option 4 limits the query to contacts that have a phone number;
            // visible-group filtering is joined with " and ".
            if (setting.displayOption == 4) {
                queryBuilder.append(Contacts.HAS_PHONE_NUMBER).append("=1");
            }
            
            if (setting.useGroup) {
                
                if (queryBuilder.length() != 0)
                    queryBuilder.append(" and ");
                queryBuilder.append(Contacts.IN_VISIBLE_GROUP).append("=1");
            }
            
            String[] projection = {
                    Contacts._ID, Contacts.PHOTO_ID, Contacts.DISPLAY_NAME
            };
            
            Uri uri = Contacts.CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            
            Cursor cursor = resolver.query(uri, projection,
                    queryBuilder.toString(), null, null);
            
            int length = cursor.getCount();
            HashMap byContactIdMap = new HashMap(cursor.getCount());
            
            if (length != 0) {
                
                SortKeyBuilder keyBuilder = SortKeyBuilder.forLanguage(setting
                        .resolveLanguage());
                
                while (cursor.moveToNext()) {
                    Contact contact = new Contact();
                    contact.contactId = cursor.getLong(0);
                    contact.rowId = cursor.getLong(1);
                    
                    byContactIdMap.put(contact.contactId, contact);
                    
                    String displayName = cursor.getString(2);
                    // A missing name gets the placeholder label and a single-space sort key, which
                    // buildIndex puts into the "@" section.
                    if (displayName == null || displayName.length() == 0) {
                        contact.displayName = unknownLabel;
                        contact.sortingColumn = " ";
                    } else {
                        contact.displayName = displayName;
                        queryBuilder.setLength(0);
                        contact.sortingColumn = keyBuilder.build(displayName,
                                queryBuilder).toString();
                    }
                }
            }
            
            queryBuilder.setLength(0);
            cursor.close();
            // Phones and name order are applied after the main cursor is closed; both work on the
            // map, so the list built below sees their changes.
            loadPhoneNumbers(byContactIdMap, context);
            
            if (this.settings.sortingField != 0) {
                applyNameOrder(byContactIdMap, this.settings.sortingField,
                        context);
            }
            
            result = new ArrayList(byContactIdMap.size());
            result.addAll(byContactIdMap.values());
            // The list is sorted before caching; buildIndex relies on equal first characters of
            // sortingColumn lying next to each other.
            ContactSorter.sort(result);
            store.putMembers(cacheKey, result, byContactIdMap);
            
            return result;
            
        }// end synchronized
    }
    
    public final HashMap getContactMap()
    {
        this.cacheKey.copyFrom(settings);
        HashMap map = this.cacheStore.getContactMap(this.cacheKey);
        // On a miss, loadContacts fills the cache and the map is read again under the same key.
        if (map == null) {
            loadContacts();
            map = this.cacheStore.getContactMap(cacheKey);
        }
        
        return map;
    }
    
    // Groups sorted contacts into sections: one per letter A-Z,
    // "0" for digits and "@" for everything else.
    public static Paginator buildIndex(ArrayList loadedContacts)
    {
        // Every contiguous run becomes one section, so the input must be sorted for each title to
        // appear once. Only uppercase A-Z counts as a letter. For first characters A,A,B,3,# the
        // result is sections A(2), B(1), 0(1) and @(1).
        Paginator index = new Paginator();
        int length = loadedContacts.size();
        int s = 0;
        int e = 0;
        
        while (s < length) {
            char firstLetter = ((Contact) loadedContacts.get(s)).sortingColumn
                    .charAt(0);
            
            if (firstLetter >= 'A' && firstLetter <= 'Z') {
                
                // Extends the run while the first character equals this letter; each letter gets
                // its own section.
                e = s;
                
                while (true) {
                    if (e < length
                            && firstLetter == ((Contact) loadedContacts.get(e)).sortingColumn
                                    .charAt(0)) {
                        
                        ++e;
                    } else {
                        break;
                    }
                }
                
                // The sub-list is copied, so sections do not hold views into the caller's list.
                index.addSection(new Section(new ArrayList(loadedContacts
                        .subList(s, e)), String.valueOf(firstLetter)));
                s = e;
                continue;
            }
            
            if (firstLetter >= '0' && firstLetter <= '9') {
                for (e = s; e < length; ++e) {
                    char c = ((Contact) loadedContacts.get(e)).sortingColumn
                            .charAt(0);
                    if (c < '0' || c > '9')
                        break;
                }
                
                index.addSection(new Section(new ArrayList(loadedContacts
                        .subList(s, e)), "0"));
                s = e;
            } else {
                // Collects everything up to the next uppercase letter or digit, including
                // lowercase and symbol starts, under "@".
                for (e = s; e < length; ++e) {
                    char c = ((Contact) loadedContacts.get(e)).sortingColumn
                            .charAt(0);
                    if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
                        break;
                }
                
                index.addSection(new Section(new ArrayList(loadedContacts
                        .subList(s, e)), "@"));
                s = e;
            }
        }
        
        return index;
    }
}
