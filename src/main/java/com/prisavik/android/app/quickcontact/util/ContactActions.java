/*
 * Helpers that act on contacts: formatting durations, labelling special numbers, opening the
 * new-contact screen, setting a custom ringtone on selected contacts and starting an SMS to their
 * first numbers.
 */
package com.prisavik.android.app.quickcontact.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.prisavik.android.app.util.UiUtils;
import com.prisavik.android.app.quickcontact.contacts.Contact;
import com.yang.android.ansta.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class ContactActions
{
    private static String[] CONTACT_PROJECTION = new String[] {
            "_id", "display_name", "type", "label", "number", "photo_id"
    };
    
    /**
     * Shared static scratch buffer; formatDuration empties it before returning.
     */
    private static StringBuilder timeBuffer = new StringBuilder(10);
    
    /**
     * Formats seconds as HH:MM:SS with two-digit padding. For example, 3725 gives hour 1 and
     * remainder 125, then minute 2 and second 5, so "01:02:05". Zero returns "0", not "00:00:00".
     * Hours of 100 or more print all their digits.
     */
    public static final String formatDuration(int duration)
    {
        if (duration == 0) {
            return "0";
        }
        
        StringBuilder buffer = timeBuffer;
        
        int hour = duration / 3600;
        
        if (hour > 0) {
            duration %= 3600;
        }
        
        int minute = duration / 60;
        duration = duration % 60;
        
        if (hour > 0) {
            if (hour < 10) {
                buffer.append('0');
            }
            buffer.append(Integer.toString(hour));
            buffer.append(":");
        } else {
            buffer.append("00:");
        }
        if (minute != 0) {
            if (minute < 10) {
                buffer.append('0');
            }
            buffer.append(Integer.toString(minute));
            buffer.append(":");
        } else {
            buffer.append("00:");
        }
        if (duration != 0) {
            if (duration < 10) {
                buffer.append('0');
            }
            buffer.append(Integer.toString(duration));
        } else {
            buffer.append("00");
        }
        
        String result = buffer.toString();
        // Clearing here keeps the next call from appending to this result.
        timeBuffer.delete(0, buffer.length());
        return result;
    }
    
    public static final String getNumberLabel(String numberStr, Context context)
    {
        // "-2" and "-3" map to their labels and any other value to the unknown label; a null
        // numberStr throws.
        if (numberStr.equals("-2"))
            return context.getString(R.string.private_num);
        else if (numberStr.equals("-3"))
            return context.getString(R.string.payphone);
        else
            return context.getString(R.string.unknown);
    }
    
    public static final void openNewContact(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(Contacts.CONTENT_URI);
        context.startActivity(intent);
    }
    
    public static final void setRingtone(Uri uri, ArrayList selectedContacts,
            Context context)
    {
        // The early return guarantees at least one id, so the comma removal below drops a trailing
        // comma and not the opening parenthesis.
        if (selectedContacts == null || selectedContacts.size() == 0
                || uri == null)
            return;
        
        ContentValues values = new ContentValues();
        values.put(Contacts.CUSTOM_RINGTONE, uri.toString());
        // Builds a selection such as "_id in (3,8,12)" so that one update sets the ringtone on
        // every selected contact.
        StringBuilder builder = new StringBuilder("_id");
        builder.append(" in (");
        
        Iterator iterator = selectedContacts.iterator();
        
        while (iterator.hasNext()) {
            Contact contact = (Contact) iterator.next();
            builder.append(contact.contactId);
            builder.append(',');
        }
        builder.deleteCharAt(builder.length() - 1);
        builder.append(')');
        
        context.getContentResolver().update(Contacts.CONTENT_URI, values,
                builder.toString(), null);
    }
    
    public static final void sendSms(Collection selectedContacts,
            Context context)
    {
        StringBuilder buffer = new StringBuilder();
        Iterator iterator = selectedContacts.iterator();
        buffer.append("smsto:");
        while (iterator.hasNext()) {
            Contact contact = (Contact) iterator.next();
            String[] numbers = contact.phones;
            if (numbers == null || numbers.length == 0)
                continue;
            // Only the first number of each contact is used; contacts without numbers are skipped.
            buffer.append(numbers[0]);
            buffer.append(';');
        }
        
        // If no number was appended, the buffer still ends in "smsto:", so a toast is shown. With
        // contacts holding "111" and "222" the URI is "smsto:111;222".
        if (buffer.charAt(buffer.length() - 1) == ';') {
            buffer.setLength(buffer.length() - 1);
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(buffer
                    .toString()));
            context.startActivity(intent);
        } else {
            UiUtils.showToast(context, "No contact with number is selected");
        }
    }
}
