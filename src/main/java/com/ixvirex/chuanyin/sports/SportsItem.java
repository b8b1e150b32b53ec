/*
 * Serializable value object for one sports record holding type, date, steps, kilometres, calories,
 * week, month and goal percentage, each with a getter and setter. Type, date, week and month start
 * at -1 or "-1", and the counts start at zero. The six-argument constructor leaves the type at -1,
 * and no constructor sets the goal percentage, which only its setter changes.
 */
package com.ixvirex.chuanyin.sports;

import java.io.Serializable;

public class SportsItem  implements Serializable{

	/**
	 * Fixed serial version, so the serialized form does not depend on an identifier computed from
	 * the class.
	 */
	private static final long serialVersionUID = 1L;
	private int mType = -1;
	private String mDate = "-1";
	private int mSteps = 0;
	private float mKilometer = 0.0f;
	private int mCalories = 0;
	private int mWeek = -1;
	private int mMonth = -1;
	private float mGoalPercent = 0.0f;	
	
	public SportsItem() {
		super();
	}

	public SportsItem(int mType, String mDate, int mSteps, float mKilometer, int currentCalories,int mWeek, int mMonth) {
		super();
		this.mType = mType;
		this.mDate = mDate;
		this.mSteps = mSteps;
		this.mKilometer = mKilometer;
		this.mCalories = currentCalories;
		this.mWeek = mWeek;
		this.mMonth = mMonth;
	}
	
	/**
	 * Same as the seven-argument constructor without the type, which stays -1.
	 */
	public SportsItem(String mDate, int mSteps, float mKilometer,
			int currentCalories,int mWeek, int mMonth) {
		super();
		this.mDate = mDate;
		this.mSteps = mSteps;
		this.mKilometer = mKilometer;
		this.mCalories = currentCalories;
		this.mWeek = mWeek;
		this.mMonth = mMonth;
	}
	public int getType() {
		return mType;
	}	
	public void setType(int mType) {
		this.mType = mType;
	}
	public String getDate() {
		return mDate;
	}

	public void setDate(String mDate) {
		this.mDate = mDate;
	}

	public int getSteps() {
		return mSteps;
	}

	public void setSteps(int mSteps) {
		this.mSteps = mSteps;
	}

	public float getKilometer() {
		return mKilometer;
	}

	public void setKilometer(float mKilometer) {
		this.mKilometer = mKilometer;
	}

	public int getCalories() {
		return mCalories;
	}

	public void setCalories(int currentCalories) {
		this.mCalories = currentCalories;
	}

	public int getWeek() {
		return mWeek;
	}

	public void setWeek(int mWeek) {
		this.mWeek = mWeek;
	}

	public int getMonth() {
		return mMonth;
	}

	public void setMonth(int mMonth) {
		this.mMonth = mMonth;
	}

	public float getGoalPercent() {
		return mGoalPercent;
	}

	public void setGoalPercent(float mGoalPercent) {
		this.mGoalPercent = mGoalPercent;
	}

}
