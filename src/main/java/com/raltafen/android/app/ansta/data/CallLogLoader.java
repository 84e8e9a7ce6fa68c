package com.raltafen.android.app.ansta.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.raltafen.android.app.ansta.model.CallRecord;
import com.raltafen.android.app.ansta.model.DateGroup;
import com.raltafen.android.app.ansta.model.NameGroup;
import com.raltafen.android.app.ansta.setting.AnstaSettings;
import com.prisavik.android.app.quickcontact.util.ContactActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Reads the call log once and keeps it until invalidate() is called. Each getCalls() filters,
 * groups and sorts that cached list again, and also fills the public totals.
 */
public final class CallLogLoader {
    /**
     * The order matters: loadCalls reads by index, 0 number, 1 name, 2 date, 3 duration, 4 type, 5
     * id.
     */
    private static String[] columns = new String[] {
        CallLog.Calls.NUMBER,
        android.provider.Contacts.PeopleColumns.NAME,
        CallLog.Calls.DATE,
        CallLog.Calls.DURATION,
        CallLog.Calls.TYPE,
        CallLog.Calls._ID,
    };

    /**
     * One shared comparator; sort() sets its key and direction before every use.
     */
    private static CallLogComparator sorter = new CallLogComparator();

    private boolean dirty = false;

    private Context context;

    /**
     * cached result of reading call logs
     */
    private ArrayList cachedCalls;

    /**
     * incomingTotal and outgoingTotal are set by filterCalls, and count by getCalls. They only
     * hold values after getCalls has run.
     */
    public int incomingTotal;
    public int outgoingTotal;
    /**
     * Number of groups, not number of calls.
     */
    public int count;

    private AnstaSettings settings;

    public CallLogLoader(Context context, AnstaSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    /*
     * Keeps the calls between beginRange and endTime (-1: no end) and sums up
     * incoming and outgoing durations.
     */
    private ArrayList filterCalls(ArrayList cachedCalls, long beginRange, long endTime, 
                                  int rounding, boolean includeZero) {
        // With Long.MAX_VALUE, the upper-bound test below can never reject a call.
        if (endTime == -1) {
            endTime = Long.MAX_VALUE;
        }

        ArrayList result = new ArrayList();

        int in = 0;
        int out = 0;

        int size = cachedCalls.size();
        for (int i = 0; i < size; i++) {
            CallRecord log = (CallRecord) cachedCalls.get(i);

            int duration = log.duration;

            // skip calls where duration is zero, unless they are to be included
            if (!includeZero && duration == 0) {
                continue;
            }

            // Both bounds are inclusive.
            if (log.date < beginRange || log.date > endTime) {
                continue;
            }

            // Cached records are mutated here, so effectiveDuration is recomputed on every call. A
            // rounding setting from an earlier call therefore does not linger.
            result.add(log);

            // 1: round up to whole minutes
            if (rounding == 1) {
                // Example: 61 s becomes 120, 120 stays 120, and 0 stays 0.
                int mod = duration % 60;
                if (mod != 0) {
                    log.effectiveDuration = (duration / 60 + 1) * 60;
                } else {
                    log.effectiveDuration = duration;
                }
            } else {
                log.effectiveDuration = log.duration;
            }

            // Other types, such as missed calls, stay in the result but add nothing to the totals.
            if (log.type == CallLog.Calls.INCOMING_TYPE) {
                in += log.effectiveDuration;
            } else if (log.type == CallLog.Calls.OUTGOING_TYPE) {
                out += log.effectiveDuration;
            }
        }

        incomingTotal = in;
        outgoingTotal = out;

        return result;
    }

    /**
     * Loads call logs (cached until marked dirty), then filters, groups and
     * sorts them according to the settings.
     */
    public final ArrayList getCalls() {
        // The flag is cleared before reloading.
        if (dirty || cachedCalls == null) {
            dirty = false;
            cachedCalls = loadCalls(context);
        }

        // The end bound is inclusive; -1 means no end.
        ArrayList filtered = filterCalls(cachedCalls, settings.getRangeStartTime(),
                settings.getRangeEndTime(), settings.rounding, settings.displayZero);

        ArrayList result = new ArrayList();
        groupAndSum(result, filtered, settings.groupBy);
        count = result.size();
        sort(result, settings);

        return result;
    }

    /**
     * The cached list is not updated here. Until invalidate() is called, getCalls still returns
     * the deleted record.
     */
    public static void deleteCall(Context context, long id) {
        context.getContentResolver().delete(
                CallLog.Calls.CONTENT_URI,
                CallLog.Calls._ID + "=" + id, null);
    }

    /**
     * Sort result list by specified sort order
     * @param s settings which tells sort column and order.
     */
    private void sort(ArrayList result, AnstaSettings s) {
        sorter.setSortOrder(s.sortBy, s.sortOrder);

        Collections.sort(result, sorter);
    }

    /**
     * groupBy 1 groups by contact and 2 by day. Any other value, or an empty input, leaves result
     * empty.
     */
    private static void groupAndSum(ArrayList result, ArrayList entries, int groupBy) {
        if (entries.size() == 0) {
            return;
        }

    	// 1: group by contact
    	if (groupBy == 1) {
            HashMap map = new HashMap();
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                CallRecord log = (CallRecord) entries.get(i);
                // The key is the name, or the number when the name is null. Groups are added in
                // first-seen order, and sort() reorders them afterwards.
                String key = log.name;
                // check display name first, if it's not present,
                // use phone number
                if (key == null) {
                    key = log.number;
                }

                // A record with neither a name nor a number aborts the whole load.
                if (key == null) {
                    throw new RuntimeException("contact name should never be null");
                }

                NameGroup group = (NameGroup) map.get(key);
                if (group == null) {
                    group = new NameGroup();
                    group.name = key;
                    map.put(key, group);
                    result.add(group);
                }

                if (log.type == CallLog.Calls.INCOMING_TYPE) {
                    group.incoming += log.effectiveDuration;
                } else if (log.type == CallLog.Calls.OUTGOING_TYPE) {
                    group.outgoing += log.effectiveDuration;
                }

                group.getItems().add(log);
            }
        } else if (groupBy == 2) {
            // 2: group by day
            ArrayList tempGroup = new ArrayList();

        	// Starting lastLog at the first record makes it equal to itself, so no empty group is
        	// emitted first. Only adjacent records form a day. loadCalls returns them in the call
        	// log's default date order.
        	CallRecord firstLog = (CallRecord) entries.get(0);
            CallRecord lastLog = firstLog;

            int in = 0;
            int out = 0;
            int size = entries.size();

            for (int i = 0; i < size; i++) {
                CallRecord log = (CallRecord) entries.get(i);

                boolean isInSameDay = log.day == lastLog.day
                        && log.month == lastLog.month
                        && log.year == lastLog.year;

                // The day changed: close the group accumulated for lastLog's day before counting
                // this record.
                if (!isInSameDay) {

                    DateGroup group = new DateGroup();

                    group.getItems().addAll(tempGroup);
                    result.add(group);

                    group.incoming = in;
                    group.outgoing = out;
                    // The group takes the date of its last record in input order.
                    group.date = lastLog.date;

                    tempGroup.clear();
                    in = out = 0;
                }

                if (log.type == CallLog.Calls.INCOMING_TYPE) {
                    in += log.effectiveDuration;
                } else if (log.type == CallLog.Calls.OUTGOING_TYPE) {
                    out += log.effectiveDuration;
                }

                tempGroup.add(log);

                lastLog = log;
            }

            // Emits the final day, which the loop never closes.
            if (tempGroup.size() != 0) {

                DateGroup g = new DateGroup();
                g.getItems().addAll(tempGroup);
                result.add(g);

                g.incoming = in;
                g.outgoing = out;
                g.date = lastLog.date;
            }
        }
    }

    /**
     * Load call logs from ContentResolver
     */
    private static ArrayList loadCalls(Context context) {
        ArrayList logs = new ArrayList();

        Cursor c = context.getContentResolver().query(
                CallLog.Calls.CONTENT_URI, columns, null, null,
                CallLog.Calls.DEFAULT_SORT_ORDER);

        while (c.moveToNext()) {
            CallRecord log = new CallRecord();
            // Indices follow the columns array.
            String name = c.getString(1);
            String number = c.getString(0);
            // check display name first, if it's not present,
            // derive a label from the phone number
            if (name == null || name.length() == 0) {
                name = ContactActions.getNumberLabel(number, context);
            }
            log.name = name;
            log.number = number;
            log.date = c.getLong(2);
            // The deprecated Date getters use the default time zone; year is offset from 1900 and
            // month is 0-based. Only equality is tested, so the offsets do not matter.
            Date date = new Date(log.date);
            log.year = date.getYear();
            log.month = date.getMonth();
            log.day = date.getDate();

            // Seconds narrowed to int. effectiveDuration starts raw, and filterCalls overwrites
            // it.
            log.effectiveDuration = log.duration = (int) c.getLong(3);
            log.type = c.getInt(4);
            log.id = c.getLong(5);
            logs.add(log);
        }
        c.close();

        return logs;
    }

    /**
     * Forces the call logs to be read again on the next {@link #getCalls()}.
     */
    public final void invalidate() {
        dirty = true;
    }
}
