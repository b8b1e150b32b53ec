/*
 * Holds one country's name, number and sort key, plus a copy of the number with each hyphen and
 * whitespace stripped, so "+1-2 3" becomes "+123"; that copy stays null when the number is null.
 */
package com.ixvirex.chuanyin.login;

import android.graphics.drawable.Drawable;

public class CountryModel {

    public String countrySortKey;

    public String simpleCountryNumber;

    public String countryName;

    public String countryNumber;

    public Drawable contactPhoto;

    public CountryModel(String countryName, String countryNumber,
            String countrySortKey) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySortKey = countrySortKey;

        if (countryNumber != null) {
            this.simpleCountryNumber = countryNumber.replaceAll("\\-|\\s", "");
        }
    }

}
