/*
 * Keeps callbacks per integer type and calls every callback of a type when notified; adding and
 * notifying both synchronize on the registry.
 */
package com.prisavik.android.app.quickcontact.settings;

import java.util.HashMap;

public final class ListenerRegistry {
    /**
     * Maps a boxed type to a callback array in which null slots are free; slots fill from the
     * front.
     */
    private HashMap listeners = new HashMap();

    /**
     * After this, every other call throws NullPointerException because the map is gone.
     */
    public final void dispose() {
        this.listeners.clear();
        this.listeners = null;
    }

    /**
     * Callbacks run while the lock is held; one that throws is printed and the rest still run.
     */
    public final synchronized void notifyListeners(int type) {
        Callback[] callbacks = (Callback[]) this.listeners.get(type);
        if (callbacks != null) {
            int count = callbacks.length;

            for (int index = 0; index < count; ++index) {
                if (callbacks[index] != null) {
                    try {
                        callbacks[index].onResult(type, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    public final synchronized void addListener(int type, Callback callback) {
        Callback[] callbacks = (Callback[]) this.listeners.get(type);
        if (callbacks == null) {
            // A new type starts with 5 slots. Once the last slot is taken the array grows by 3, so
            // the sixth listener gets an 8-slot array.
            callbacks = new Callback[5];
            this.listeners.put(type, callbacks);
        } else if (callbacks[callbacks.length - 1] != null) {
            // array is full: grow it
            Callback[] grown = new Callback[callbacks.length + 3];
            System.arraycopy(callbacks, 0, grown, 0, callbacks.length);
            this.listeners.put(type, grown);
            callbacks = grown;
        }

        int count = callbacks.length;

        // The same callback may be added twice and will then be called twice.
        for (int index = 0; index < count; ++index) {
            if (callbacks[index] == null) {
                callbacks[index] = callback;
                break;
            }
        }

    }
}
