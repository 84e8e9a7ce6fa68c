package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics library that LoggingGate calls (it can't be had here). It keeps the
 * three session calls and sends nothing: LoggingGate calls them only when the manifest's
 * LOGGING_STATE meta-data is "enabled", which this app leaves off.
 */
public final class p {

	/** Flushes the collected log. */
	public static void a(Context c) {
	}

	/** Ends the session. */
	public static void b(Context c) {
	}

	/** Starts the session. */
	public static void c(Context c) {
	}
}
