/*
 * Base for controllers that bind to and measure a view, keeping a Bundle of restored state until
 * clear drops it.
 */
package com.prisavik.android.app.quickcontact.settings;

import android.os.Bundle;
import android.view.View;

public abstract class ViewController {

    private Bundle state;

    public final void clear() {
        this.state = null;
    }

    public abstract void bind(View view);

    public abstract int[] measure(View view, Bundle bundle);

    public ViewController(Bundle restoreState) {
        this.state = restoreState;
    }
}
