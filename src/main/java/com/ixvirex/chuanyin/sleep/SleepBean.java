package com.ixvirex.chuanyin.sleep;

/**
 * Element type of SleepItem's data list. No code reads or writes one yet, so it holds nothing.
 */
public class SleepBean {
}
