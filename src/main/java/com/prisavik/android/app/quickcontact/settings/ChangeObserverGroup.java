/*
 * Owns one content observer per watched URI, each reporting changes to the shared ListenerRegistry
 * under its own id. RegisterAll creates and registers the observers, and release unregisters them
 * and drops every reference.
 */
package com.prisavik.android.app.quickcontact.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

public final class ChangeObserverGroup {

    private ListenerRegistry listener;

    private Handler handler;

    private Context context;

    private UriObserver[] observers;

    /**
     * Must follow registerAll, since before it observers is null and this throws
     * NullPointerException. After release, registerAll would pass null context and listener, so
     * the group cannot be reused.
     */
    public final void release() {
        UriObserver[] current = this.observers;
        int count = current.length;

        for (int index = 0; index < count; ++index) {
            current[index].unregister();
        }

        this.observers = null;
        this.handler = null;
        this.context = null;
        this.listener = null;
    }

    public final void registerAll(Uri[] uris, int[] ids) {
        UriObserver[] obs = new UriObserver[uris.length];

        // Ids must be at least as long as uris; ids[index] becomes the type sent to listeners when
        // uris[index] changes.
        for (int index = 0; index < uris.length; ++index) {
            obs[index] = new UriObserver(this.handler, ids[index], this.context,
                    uris[index], this.listener);
        }

        this.observers = obs;
    }

    public ChangeObserverGroup(ListenerRegistry list, Handler hand, Context ctx) {
        this.listener = list;
        this.handler = hand;
        this.context = ctx;
    }
}
