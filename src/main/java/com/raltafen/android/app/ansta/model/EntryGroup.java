package com.raltafen.android.app.ansta.model;

import java.util.ArrayList;

/**
 * A group of call log entries in the current ListView.
 * <p>
 * EntryGroup defines the basic properties of a group. Implementations define
 * the specific properties and must implement the method
 * <code>getItems</code>. All entries of the method return value must be
 * CallRecord instances.
 */
public interface EntryGroup {

	/**
	 * Callers index the returned list directly and cast each entry to CallRecord.
	 */
	ArrayList getItems();

}
