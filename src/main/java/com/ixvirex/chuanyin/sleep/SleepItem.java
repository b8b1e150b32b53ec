package com.ixvirex.chuanyin.sleep;

import java.util.Calendar;
import java.util.List;

/**
 * One sleep, or one block of it. Durations are in seconds. For a whole sleep the start and end
 * are yyyyMMddHHmmss strings; for a block they are minutes since midnight, and mType is 1 for
 * deep sleep and 0 for light sleep.
 */
public class SleepItem {
    private long id;
    private String mDate;
    private String mStartT;
    private String mEndT;
    private int mSleepT;
    private int mDSleepT;
    private int mWSleepT;
    private int mType;
    private String turnData;
    private int percent;
    private int sameDate;
    private Calendar startCal;
    private Calendar endCal;
    private List<SleepBean> data;

    public SleepItem() {
        super();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDate() {
        return mDate;
    }

    public void setmDate(String date) {
        mDate = date;
    }

    public String getmStartT() {
        return mStartT;
    }

    public void setmStartT(String startT) {
        mStartT = startT;
    }

    public String getmEndT() {
        return mEndT;
    }

    public void setmEndT(String endT) {
        mEndT = endT;
    }

    public int getmSleepT() {
        return mSleepT;
    }

    public void setmSleepT(int sleepT) {
        mSleepT = sleepT;
    }

    public int getmDSleepT() {
        return mDSleepT;
    }

    public void setmDSleepT(int dSleepT) {
        mDSleepT = dSleepT;
    }

    /**
     * Light sleep.
     */
    public int getmWSleepT() {
        return mWSleepT;
    }

    public void setmWSleepT(int wSleepT) {
        mWSleepT = wSleepT;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int type) {
        mType = type;
    }

    /**
     * Turn counts of the blocks, "a|b|c|...".
     */
    public String getTurnData() {
        return turnData;
    }

    public void setTurnData(String turnData) {
        this.turnData = turnData;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getSameDate() {
        return sameDate;
    }

    public void setSameDate(int sameDate) {
        this.sameDate = sameDate;
    }

    public Calendar getStartCal() {
        return startCal;
    }

    public void setStartCal(Calendar startCal) {
        this.startCal = startCal;
    }

    public Calendar getEndCal() {
        return endCal;
    }

    public void setEndCal(Calendar endCal) {
        this.endCal = endCal;
    }

    public List<SleepBean> getData() {
        return data;
    }

    public void setData(List<SleepBean> data) {
        this.data = data;
    }
}
