package com.raltafen.android.app.ansta.model;

/**
 * One call of the call log. year, month and day are the Date getters' values of date;
 * effectiveDuration is the duration after rounding.
 */
public final class CallRecord {
	public String name;
	public String number;
	public long date;
	public int year;
	public int month;
	public int day;
	public int duration;
	public int effectiveDuration;
	public int type;
	public long id;
}
