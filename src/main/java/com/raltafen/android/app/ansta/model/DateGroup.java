package com.raltafen.android.app.ansta.model;

import java.util.ArrayList;

/**
 * A group of calls shown under one day, which is taken from timestamp.
 */
public final class DateGroup implements EntryGroup {
	public long timestamp;
	public int count;
	public int total;
	private ArrayList items = new ArrayList();

	@Override
	public final ArrayList getItems() {
		return items;
	}
}
