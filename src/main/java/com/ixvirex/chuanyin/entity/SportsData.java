package com.ixvirex.chuanyin.entity;

/**
 * One bar of MySportsColumnar: its date label and its score (the bar height).
 */
public class SportsData {
    public String date;
    public int score;
}
