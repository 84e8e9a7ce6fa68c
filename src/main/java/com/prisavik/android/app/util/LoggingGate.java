package com.prisavik.android.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mobclick.android.p;

/**
 * Log collecting gate.
 * <p>
 * Forwards the session calls to the logging library only when the manifest meta-data
 * "LOGGING_STATE" is set to "enabled".
 */

public final class LoggingGate {

  /**
   * Called when your application is starting, to start the log collecting.
   * 
   * @param c the context
   */
  public final static void startSession(Context c) {
    if (LoggingGate.isLoggingEnabled(c)) {
      p.c(c);
    }
  }

  /**
   * Called when your application is ending, to stop the log collecting.
   * 
   * @param c the context
   */
  public final static void endSession(Context c) {
    if (LoggingGate.isLoggingEnabled(c)) {
      p.b(c);
    }
  }

  /**
   * Call this to send the collected log.
   * 
   * @param c the context
   */
  public final static void flushSession(Context c) {
    if (LoggingGate.isLoggingEnabled(c)) {
      p.a(c);
    }
  }

  /**
   * Internal state, check if the logging is enabled.
   * Since logging is default off, we just want to know if there's the need to enable it.
   */
  private static int loggingState = -1;

  /**
   * Reads the manifest meta-data once per process and caches it in loggingState: -1 unread, 0 off,
   * 1 on. Only the exact string "enabled" turns logging on; a missing key or any other value
   * leaves it off.
   */
  private final static boolean isLoggingEnabled(Context c) {
    if (loggingState == -1) {
      // Set to off before the lookup, so a thrown exception leaves logging off and the lookup is
      // never retried.
      loggingState = 0;
      try {
        PackageManager p = c.getPackageManager();
        ApplicationInfo app = p.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
        if (app != null && app.metaData != null && "enabled".equals(app.metaData.get("LOGGING_STATE"))) {
          loggingState = 1;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return loggingState > 0;
  }


}
