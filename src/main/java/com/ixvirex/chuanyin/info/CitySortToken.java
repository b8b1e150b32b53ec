/*
 * Holds a city's short spelling, full spelling and Chinese name, each starting as an empty string.
 */
package com.ixvirex.chuanyin.info;

public class CitySortToken {

    public String simpleSpell;

    public String wholeSpell;

    public String chName;

    public CitySortToken() {
        simpleSpell = "";
        wholeSpell = "";
        chName = "";
    }
}
