/*
 * Holds the profile in public fields, so values can be set directly. The getters only read those
 * fields, and there are no setters.
 */
package com.velsatec.mars.sdk;

/**
 * 登录成功后服务器返回的用户资料
 */
public class MarsAccountInfo {
    public int    age;
    public String favoriteSport;
    public String token;
    public int    goalStep;
    public String cityId;
    /**
     * Height and weight are held as strings, so callers must parse them before any arithmetic.
     */
    public String height;
    public String icon;
    public String name;
    public int    sex;
    public String signature;
    /**
     * The uid here is a String, while AccountInfo and UserInfo keep it as a long.
     */
    public String uid;
    /**
     * The last date is kept as raw text, in whatever format it was received.
     */
    public String last_date;
    public String weight;
    public int    hour;
    public int    min;

    public int getAge() {
        return age;
    }

    public String getFavoriteSport() {
        return favoriteSport;
    }

    public String getToken() {
        return token;
    }

    public int getGoalStep() {
        return goalStep;
    }

    public String getCityId() {
        return cityId;
    }

    public String getHeight() {
        return height;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public String getUid() {
        return uid;
    }

    public String getLast_date() {
        return last_date;
    }

    public String getWeight() {
        return weight;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }
}
