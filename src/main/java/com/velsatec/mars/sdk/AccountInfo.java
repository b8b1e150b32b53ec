/*
 * Holds one account row in public fields, set and read directly with no checks.
 */
package com.velsatec.mars.sdk;

/**
 * 账号信息 (AccountProvider 中的一行)
 */
public class AccountInfo {
    public long   uid;
    public String username;
    public String email;
    public String phone;
    public String token;
    public long   registerDate;
    public int    activeStatus;
}
