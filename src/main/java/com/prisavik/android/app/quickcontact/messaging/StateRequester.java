/*
 * Callback that also hands out a state Bundle and triggers a refresh.
 */
package com.prisavik.android.app.quickcontact.messaging;

import android.os.Bundle;
import android.os.Handler;

public interface StateRequester extends Handler.Callback
{

    Bundle requestState();
    
    void sendRefresh();

}
