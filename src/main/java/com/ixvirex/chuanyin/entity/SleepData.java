package com.ixvirex.chuanyin.entity;

/**
 * One bar of MySleepColumnar: a deep or a light sleep.
 */
public class SleepData {
    public boolean isDeep;
}
