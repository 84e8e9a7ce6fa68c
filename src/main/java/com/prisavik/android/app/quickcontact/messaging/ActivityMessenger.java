/*
 * Passes messages on to the activity, which must implement Handler.Callback or the constructor
 * throws a ClassCastException. requestState and sendRefresh each build a message with a fixed what
 * code and hand it to the activity synchronously.
 */
package com.prisavik.android.app.quickcontact.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Forwards messages to an activity that implements {@link Handler.Callback}.
 */
public final class ActivityMessenger implements StateRequester
{
    private Handler.Callback callback;

    public ActivityMessenger(Activity activity) {
        callback = (Handler.Callback) activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        return callback.handleMessage(msg);
    }

    @Override
    public final Bundle requestState() {
        Message msg = Message.obtain();
        // The activity is expected to fill this message's data bundle while handleMessage runs.
        msg.what = 0x0407;
        callback.handleMessage(msg);

        // The bundle is read before recycle, which clears the message's fields; the returned
        // reference stays usable.
        Bundle data = msg.getData();
        msg.recycle();
        return data;
    }
    
    @Override
    public final void sendRefresh()
    {
    	Message msg = Message.obtain();
        msg.what = 1041;
        callback.handleMessage(msg);
        msg.recycle();
    }
}
