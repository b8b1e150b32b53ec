/*
 * Holds a country's short spelling, full spelling and Chinese name, all starting as empty strings.
 */
package com.ixvirex.chuanyin.login;

public class CountrySortToken {

    public String simpleSpell;

    public String wholeSpell;

    public String chName;

    public CountrySortToken() {
        simpleSpell = "";
        wholeSpell = "";
        chName = "";
    }
}
