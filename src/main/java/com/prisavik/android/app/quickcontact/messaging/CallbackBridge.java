package com.prisavik.android.app.quickcontact.messaging;

import android.os.Handler;

import com.prisavik.android.app.quickcontact.settings.Callback;

/**
 * A callback that is both a {@link Handler.Callback} and a settings {@link Callback}.
 */
public interface CallbackBridge extends Handler.Callback, Callback {
}
