package com.lemon.cx.micolumnar;

import java.util.Calendar;

/**
 * 运动模式数据封装类: one column of the step chart, a day (or a week or month total) of steps,
 * kilometres and calories.
 */
public class MiColumnarData {

	private Calendar date;
	private int step;
	private float kilometer;
	private int calories;

	public MiColumnarData(Calendar date, int step, float kilometer, int calories) {
		this.date = date;
		this.step = step;
		this.kilometer = kilometer;
		this.calories = calories;
	}

	public Calendar getDate() {
		return date;
	}

	public int getStep() {
		return step;
	}

	public float getKilometer() {
		return kilometer;
	}

	public int getCalories() {
		return calories;
	}
}
