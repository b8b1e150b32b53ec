/*
 * Serializable value holder for one steps record: a type, a date string, step count, kilometres,
 * calories, week and month. Every field starts at -1, and the date starts at the string "-1", so a
 * field that was never set can be told apart from a real reading.
 */
package com.ixvirex.chuanyin.sports;

import java.io.Serializable;

public class StepsItem implements Serializable{
    /**
     * Serialized instances carry this value, and deserialization rejects a stream whose value
     * differs from the class's.
     */
    private static final long serialVersionUID = 1L;

    private int mType = -1;
    private String mDate = "-1";
    private int mSteps = -1;
    private float mKilometer = -1;
    private int mCalories = -1;
    private int mWeek = -1;
    private int mMonth = -1;
    
    public StepsItem() {
    	super();
    }
    
    public StepsItem( int type,  String date,  int steps,  float kilometer, int calories, int week,  int month) {
    	mType = type;
    	mDate = date;
    	mSteps = steps;
    	mKilometer = kilometer;
    	mCalories = calories;
    	mWeek = week;
    	mMonth = month;
    }
    
    /**
     * Same as the full constructor except that it leaves mType at its default of -1.
     */
    public StepsItem( String date,  int steps,  float kilometer, int calories, int week,  int month) {
    	mDate = date;
    	mSteps = steps;
    	mKilometer = kilometer;
    	mCalories = calories;
    	mWeek = week;
    	mMonth = month;
    }

    public int getType() {
        return mType;
    }
    
    public void setType( int type) {
        mType = type;
    }
    
    public String getDate() {
        return mDate;
    }
    
    public void setDate( String date) {
        mDate = date;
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
    
    public int getWeek() {
        return mWeek;
    }
    
    public void setWeek( int week) {
        mWeek = week;
    }
    
    public int getMonth() {
        return mMonth;
    }
    
    public void setMonth( int month) {
        mMonth = month;
    }
}
