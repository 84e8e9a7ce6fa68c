/*
 * Registers itself for one URI when constructed, and forwards each change notice to the
 * ListenerRegistry under its fixed id until unregister is called.
 */
package com.prisavik.android.app.quickcontact.settings;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class UriObserver extends ContentObserver {
    private final int observerId;

    private final Context context;

    private final ListenerRegistry listener;

    public final void unregister() {
        this.context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public final void onChange(boolean selfChange) {
        // SelfChange is ignored, so every change notifies the same way.
        this.listener.notifyListeners(this.observerId);
    }

    public UriObserver(Handler handler, int id, Context ctx, Uri uri,
            ListenerRegistry list) {
        // The handler given to ContentObserver decides where onChange is delivered.
        super(handler);
        this.observerId = id;
        this.context = ctx;
        this.listener = list;
        // Passing false means changes to descendant URIs are not reported.
        ctx.getContentResolver().registerContentObserver(uri, false, this);
    }
}
