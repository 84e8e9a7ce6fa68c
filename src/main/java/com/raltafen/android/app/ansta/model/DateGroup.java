package com.raltafen.android.app.ansta.model;

import java.util.ArrayList;

/**
 * A group of calls shown under one day, which is taken from date.
 */
public final class DateGroup implements EntryGroup {
	public long date;
	public int incoming;
	public int outgoing;
	private ArrayList items = new ArrayList();

	@Override
	public final ArrayList getItems() {
		return items;
	}
}
