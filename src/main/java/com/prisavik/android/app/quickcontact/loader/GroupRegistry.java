package com.prisavik.android.app.quickcontact.loader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton that holds contact lists and contact maps, each stored under a {@link GroupKey}.
 */
public final class GroupRegistry
{
    private static GroupRegistry instance;

    /**
     * Callers synchronize on this; the registry itself never takes it.
     */
    public final Object lock = new Object(); 

    private ArrayList accountList = new ArrayList();

    private ArrayList contactList = new ArrayList();

    private ArrayList rawList = new ArrayList(500); 

    private HashMap groupMembers = new HashMap();

    private HashMap groupContacts = new HashMap();

    private GroupRegistry() {
        ; // Nothing...
    }

    public static final GroupRegistry getInstance() {
        if (instance == null) {
            instance = new GroupRegistry();
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once.
     */
    public static final GroupRegistry peekInstance() {
        return instance;
    }

    /**
     * @param key the key who is associated with the target list
     * @return the contact list stored under the key, or null
     */
    public final ArrayList getMembers(GroupKey key) {
        return (ArrayList) groupMembers.get(key);
    }

    /**
     * Stores the list and map under a copy of the key.
     */
    public final void putMembers(GroupKey k, ArrayList l, HashMap m) {
        // Stores a copy so a later copyFrom on the caller's key cannot change a stored key's hash
        // and strand the entry.
        k = new GroupKey(k.useGroup, k.displayOption, k.sortingField); 
        groupMembers.put(k, l);
        groupContacts.put(k, m);
    }

    public final HashMap getContactMap(GroupKey key) {
        return (HashMap) groupContacts.get(key);
    }

    /**
     * Only the two keyed maps are emptied; the lists stay.
     */
    public final void clear() {
        groupMembers.clear();
        groupContacts.clear();
    }
}
