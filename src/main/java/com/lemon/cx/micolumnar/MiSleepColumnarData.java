/*
 * One column's values, with a setter for each field except the date, so callers can sum days into
 * a column. The step chart reuses these fields for steps, calories and metres.
 */
package com.lemon.cx.micolumnar;

import java.util.Calendar;

/**
 * 睡眠模式数据封装类: one column of the sleep chart. Sleep, deep and light times are in seconds;
 * start and end are minutes since midnight. Sorted by date.
 */
public class MiSleepColumnarData implements Comparable<MiSleepColumnarData> {

	/**
	 * Also the sort key.
	 */
	private Calendar date;
	private int sleeptime;
	private int dSleeptime;
	private int lSleeptime;
	private int startTime;
	private int endTime;

	public MiSleepColumnarData(Calendar date, int sleeptime, int dSleeptime, int lSleeptime, int startTime, int endTime) {
		this.date = date;
		this.sleeptime = sleeptime;
		this.dSleeptime = dSleeptime;
		this.lSleeptime = lSleeptime;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * Copies the numbers, but the new object refers to the same Calendar as the original, so
	 * changing that date changes it in both.
	 */
	public MiSleepColumnarData(MiSleepColumnarData data) {
		this(data.date, data.sleeptime, data.dSleeptime, data.lSleeptime, data.startTime, data.endTime);
	}

	@Override
	public int compareTo(MiSleepColumnarData another) {
		// Orders by date alone, so sorting a list puts it in calendar order and two columns on the
		// same date compare as 0. A null date throws.
		return date.compareTo(another.date);
	}

	public Calendar getDate() {
		return date;
	}

	public int getSleeptime() {
		return sleeptime;
	}

	public void setSleeptime(int sleeptime) {
		this.sleeptime = sleeptime;
	}

	public int getdSleeptime() {
		return dSleeptime;
	}

	public void setdSleeptime(int dSleeptime) {
		this.dSleeptime = dSleeptime;
	}

	public int getlSleeptime() {
		return lSleeptime;
	}

	public void setlSleeptime(int lSleeptime) {
		this.lSleeptime = lSleeptime;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
}
