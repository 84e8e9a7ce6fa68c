/*
 * Receives a result for a numbered event type; ListenerRegistry always passes null as the result.
 */
package com.prisavik.android.app.quickcontact.settings;

public interface Callback {
    void onResult(int type, Object result);
}
