/*
 * Loads contact photos in batches on its own looper thread. Each pass claims every pending id
 * whose cache entry is in state 0 by marking it 1. It fetches their image bytes with one IN query
 * and stores a new ImageRef in state 2 for each id, holding the decoded bitmap softly or none at
 * all. It then posts message 2 to the manager's handler, which hands the results to the views.
 */
package com.prisavik.android.app.quickcontact.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;

import com.prisavik.android.app.quickcontact.contacts.views.ImageRef;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Load Image From Background Thread
 *  
 *
 */
final class PhotoLoader extends HandlerThread implements Handler.Callback {
    /**
     * Buffers reused on every pass; only handleMessage on this thread touches them.
     */
    private final StringBuilder mStringBuilder = new StringBuilder();
    private final ArrayList mIds = new ArrayList(5);
    private final ArrayList mStrIds = new ArrayList(5);
    private final ContentResolver resolver;
    private ContactPhotoManager owner;

    private Handler handler;

    public PhotoLoader(ContactPhotoManager manager, ContentResolver contentResolver) {
        super("ContactPhotoLoader");
        this.owner = manager;
        this.resolver = contentResolver;
    }

    public final void requestLoad() {
        // Create the handler lazily, once the thread's looper exists
        if (this.handler == null) {
            // getLooper waits until the started thread has prepared its looper, and the manager
            // starts the thread before the first call.
            this.handler = new Handler(getLooper(), this);
        }

        // Every message runs the same pass; the what value is not read.
        this.handler.sendEmptyMessage(0);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        final ArrayList ids = this.mIds;
        final ArrayList strIds = this.mStrIds;
        ids.clear();
        strIds.clear();

        // Collect the pending ids that are not loaded yet and mark them as loading.
        for (Object input : owner.pending.values()) {
            Long key = (Long) input;
            // Ids without a cache entry are skipped; the manager creates one when it first sees
            // the view.
            Object valueObj = owner.cache.get(key);
            if (valueObj != null) {
                ImageRef value = (ImageRef) valueObj;
                if (value.loadState == 0) {
                    value.loadState = 1;
                    ids.add(key);
                    strIds.add(key.toString());
                }
            }
        }
        // Batch Query
        int idsize = ids.size();
        // With no id claimed the query is skipped, but message 2 is still posted below.
        if (idsize != 0) {
            final StringBuilder selection = this.mStringBuilder;
            selection.setLength(0);
            // The ids 4, 9 and 12 give the selection _id IN(?,?,?) with the arguments "4", "9" and
            // "12" bound separately.
            selection.append("_id IN(");
            for (int i = 0; i < idsize; i++) {
                if (i != 0) {
                    selection.append(',');
                }
                selection.append('?');
            }
            selection.append(')');

            Cursor cursor = null;
            try {
                cursor = resolver.query(ContactsContract.Data.CONTENT_URI, owner.projection, selection.toString(),
                        (String[]) strIds.toArray(ContactPhotoManager.EMPTY_STRINGS), null);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Long cursorId = cursor.getLong(0);
                        byte[] imageData = cursor.getBlob(1);
                        // After release nothing is written to the cache, but the id is still
                        // removed from the list below.
                        if (!owner.released) {
                            ImageRef ref = new ImageRef();
                            ref.loadState = 2;
                            // A null blob or a failed decode leaves bitmapRef null, which the
                            // manager shows as the default photo.
                            if (imageData != null) {
                                try {
                                    // out of memory exception.
                                    Bitmap srcBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, null);
                                    // A soft reference lets the system reclaim the bitmap under
                                    // memory pressure; the manager then reloads it.
                                    ref.bitmapRef = new SoftReference(srcBitmap);
                                } catch (OutOfMemoryError error) {
                                    //throw away the error, and just put empty bitmaps.
                                }
                            }
                            owner.cache.put(cursorId, ref);
                        }

                        // Removes by value through remove(Object), so ids ends up holding only
                        // those with no returned row.
                        ids.remove(cursorId);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Ids without a row are stored as loaded without a bitmap.
            int leftoverSize = ids.size();
            for (int i = 0; i < leftoverSize; i++) {
                Long currentId = (Long) ids.get(i);
                if (!owner.released) {
                    ImageRef newRef = new ImageRef();
                    newRef.loadState = 2;
                    owner.cache.put(currentId, newRef);
                }
            }
        }

        // Now, let's give the image back
        owner.handler.sendEmptyMessage(2);

        return true;
    }
}
