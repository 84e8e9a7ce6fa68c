/*
 * Groups CallRecord items under one name; incoming and outgoing are shown as durations in the
 * group row.
 */
package com.raltafen.android.app.ansta.model;

import java.util.ArrayList;

public final class NameGroup implements EntryGroup {

	public String name;
	public int incoming;
	public int outgoing;
	private ArrayList items = new ArrayList();

	@Override
	public final ArrayList getItems() {
		return items;
	}

}
