/*
 * City entry extended with a spelling token and the index letter the list groups it under.
 */
package com.ixvirex.chuanyin.info;

public class CitySortModel extends CityModel {

    public CitySortToken sortToken = new CitySortToken();
    public String sortLetters; // 显示首字母

    public CitySortModel(String cityName, String cityNumber,
            String countrySortKey) {
        super(cityName, cityNumber, countrySortKey);
    }

}
