/*
 * Combines one day's sport record and sleep record in a single object by delegating every getter
 * and setter to one of two inner items. The constructor creates both items, so any accessor can be
 * called straight away. Sport values live in the sports item and sleep values in the sleep item,
 * and each item keeps its own date.
 */
package com.ixvirex.chuanyin.running;

import com.ixvirex.chuanyin.sleep.SleepBean;
import com.ixvirex.chuanyin.sleep.SleepItem;
import com.ixvirex.chuanyin.sports.SportsItem;

import java.util.Calendar;
import java.util.List;

public class SportSleepItem {
    /**
     * Both inner items are created in the constructor and never reassigned, so delegation never
     * meets null.
     */
    private SportsItem sportsItem;
    private SleepItem sleepItem;

    public SportSleepItem() {
        sportsItem = new SportsItem();
        this.sleepItem = new SleepItem();
    }

    public int getStep() {
        return sportsItem.getSteps();
    }

    public void setStep(int step) {
        sportsItem.setSteps(step);
    }

    /**
     * Returns the sport item's date; the sleep date is separate and is read through getSleepDate.
     */
    public String getDate() {
        return sportsItem.getDate();
    }

    public void setDate(String date) {
        sportsItem.setDate(date);
    }

    public float getKilometer() {
        return sportsItem.getKilometer();
    }

    public void setKilometer(float kilometer) {
        sportsItem.setKilometer(kilometer);
    }

    public int getCalories() {
        return sportsItem.getCalories();
    }

    public void setCalories(int calories) {
        sportsItem.setCalories(calories);
    }

    public float getSportPercent() {
        return sportsItem.getGoalPercent();
    }

    /**
     * Stores the sport goal percentage as a float, while the sleep percentage is an int on the
     * sleep item.
     */
    public void setSPortPercent(float percent) {
        sportsItem.setGoalPercent(percent);
    }

    public int getSportWeek() {
        return sportsItem.getWeek();
    }

    public void setSportWeek(int week) {
        sportsItem.setWeek(week);
    }

    public int getSportMonth() {
        return sportsItem.getMonth();
    }

    public void setSportMonth(int month) {
        sportsItem.setMonth(month);
    }

///////////////////////////// /sleep //////////////////////////////////////////////////////////
    public int getSleepT() {
        return sleepItem.getmSleepT();
    }

    public void setSleepT(int sleepT) {
        sleepItem.setmSleepT(sleepT);
    }

    public int getDSleepT() {
        return sleepItem.getmDSleepT();
    }

    public void setDSleepT(int DSleep) {
        sleepItem.setmDSleepT(DSleep);
    }

    public int getWSleepT() {
        return sleepItem.getmWSleepT();
    }

    public void setWSleepT(int WSleep) {
        sleepItem.setmWSleepT(WSleep);
    }

    public String getStartT() {
        return sleepItem.getmStartT();
    }

    public void setStartT(String startT) {
        sleepItem.setmStartT(startT);
    }

    public String getEndT() {
        return sleepItem.getmEndT();
    }

    public void setEndT(String endT) {
        sleepItem.setmEndT(endT);
    }

    public int getType() {
        return sleepItem.getmType();
    }

    public void setType(int type) {
        sleepItem.setmType(type);
    }

    /**
     * Reads the sleep item's date, which is independent of the sport date set by setDate.
     */
    public String getSleepDate(){
        return sleepItem.getDate();
    }
    public void setSleepDate(String date){
        sleepItem.setmDate(date);
    }


    public String getTurnData() {
        return sleepItem.getTurnData();
    }
    public void setTurnData(String turnData){
        sleepItem.setTurnData(turnData);
    }

    public int getSleepPercent(){
        return  sleepItem.getPercent();
    }
    public void setSleepPercent(int percent){
        sleepItem.setPercent(percent);
    }

    /**
     * The identifier is taken from the sleep item only, not the sport item.
     */
    public long getID(){
        return sleepItem.getId();
    }
    public void setID(long id){
        sleepItem.setId(id);
    }

    /**
     * The start and end calendars sit on the sleep item next to the start and end time strings,
     * and each pair is set through its own setter.
     */
    public Calendar getStartCal() {
        return sleepItem.getStartCal();
    }

    public void setStartCal(Calendar startCal) {
        sleepItem.setStartCal(startCal);
    }

    public Calendar getEndCal() {
        return sleepItem.getEndCal();
    }

    public void setEndCal(Calendar endCal) {
        sleepItem.setEndCal(endCal);
    }

    /**
     * Returns whatever list of sleep beans the sleep item currently holds for its detailed data.
     */
    public List<SleepBean> getData() {
        return sleepItem.getData();
    }

    public void setData(List<SleepBean> data) {
        sleepItem.setData(data);
    }

    public void setSleepSameDate(int sameDate){
        sleepItem.setSameDate(sameDate);
    }

    public int getSleepSameDate(){
        return sleepItem.getSameDate();
    }
}
