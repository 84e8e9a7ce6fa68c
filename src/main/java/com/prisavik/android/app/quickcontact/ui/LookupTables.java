/*
 * Holds two Hashtable fields; only cache is reachable outside the class.
 */
package com.prisavik.android.app.quickcontact.ui;

import java.util.Hashtable;

/**
 * Holds two lookup tables.
 *
 */
public final class LookupTables {

  public Hashtable cache = new Hashtable();

  private Hashtable pendingKeys = new Hashtable();

}
