package com.ixvirex.chuanyin.running;

/**
 * The user's profile: sex (0 man, 1 woman), birth year and month, height in cm, weight in kg as
 * text ("75.3"), and the nightly sleep goal. Tools keeps it in the preferences.
 */
public class PersonalConfig {
    private int sex = 0;
    private int year = 1990;
    private int month = 1;
    private int height = 170;
    private String weight = "60.0";
    private int sleepGoalHour = 8;
    private int sleepGoalMin = 0;

    public PersonalConfig() {
        super();
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public float getWeightNum() {
        return Float.parseFloat(weight);
    }

    public int getSleepGoalHour() {
        return sleepGoalHour;
    }

    public void setSleepGoalHour(int sleepGoalHour) {
        this.sleepGoalHour = sleepGoalHour;
    }

    public int getSleepGoalMin() {
        return sleepGoalMin;
    }

    public void setmSleepGoalMin(int sleepGoalMin) {
        this.sleepGoalMin = sleepGoalMin;
    }
}
