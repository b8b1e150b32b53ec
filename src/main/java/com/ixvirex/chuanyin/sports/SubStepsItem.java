/*
 * Serializable holder for one step segment of a day: start and end time strings, steps,
 * kilometres, calories, a date string and an integer state. The sports activity reads start and
 * end as four-character hour-minute strings. It skips any item where either is null, and both are
 * null after the no-argument constructor.
 */
package com.ixvirex.chuanyin.sports;

import java.io.Serializable;

public class SubStepsItem implements Serializable{

	private static final long serialVersionUID = -1764325978556558686L;
	private String mStartTime;
    private String mEndTime;
    /**
     * Numeric fields start at -1 so that values never set stay distinguishable from real readings.
     */
    private int mSteps = -1;
    private float mKilometer = -1;
    private int mCalories = -1;
    private String mDate = "-1";
    private int state = 0;
    
    public SubStepsItem() {
    	super();
    }

    /**
     * Sets neither the date nor the state, so they keep "-1" and 0.
     */
    public SubStepsItem( String startTime,  String endTime, int steps,
                        float kilometer,  int calories) {
        super();
        mStartTime = startTime;
        mEndTime = endTime;
        mSteps = steps;
        mKilometer = kilometer;
        mCalories = calories;
    }

    public String getStartTime() {
        return mStartTime;
    }
    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }
    public String getEndTime() {
        return mEndTime;
    }
    public void setEndTime(String endTime) {
    	mEndTime = endTime;
    }
    public int getSteps() {
        return mSteps;
    }
    public void setSteps( int steps) {
        mSteps = steps;
    }
    public float getKilometer() {
        return mKilometer;
    }
    public void setKilometer( float kilometer) {
        mKilometer = kilometer;
    }
    public int getCalories() {
        return mCalories;
    }
    public void setCalories( int calories) {
        mCalories = calories;
    }
    public String getmDate() {
        return mDate;
    }
    public void setmDate( String mDate) {
        this.mDate = mDate;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
