/*
 * Holds one user row in public fields. The dates and times are kept as strings and the uid as a
 * long.
 */
package com.velsatec.mars.sdk;

/**
 * 用户信息 (UserProvider 中的一行)
 */
public class UserInfo {
    public long   uid;
    public String address;
    public String birthdate;
    public String country;
    public String gender;
    public String headPortraitUrl;
    public String lastLoginTime;
    public String phoneCountryCode;
    public String region;
    public String smsCode;
}
