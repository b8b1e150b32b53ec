/*
 * Holds one city's name, number and sort key. The constructor also keeps a copy of the number with
 * each hyphen and whitespace removed, so "12-3 4" becomes "1234"; the copy stays null for a null
 * number.
 */
package com.ixvirex.chuanyin.info;

import android.graphics.drawable.Drawable;

public class CityModel {

    public String countrySortKey;

    public String simpleCountryNumber;

    public String cityName;

    public String cityNumber;

    public Drawable contactPhoto;

    public CityModel(String cityName, String cityNumber, String countrySortKey) {
        this.cityName = cityName;
        this.cityNumber = cityNumber;
        this.countrySortKey = countrySortKey;

        if (cityNumber != null) {
            this.simpleCountryNumber = cityNumber.replaceAll("\\-|\\s", "");
        }
    }

}
