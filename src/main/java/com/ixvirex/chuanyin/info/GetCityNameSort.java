package com.ixvirex.chuanyin.info;

import java.util.ArrayList;
import java.util.List;

/**
 * Search and section letters for the city list.
 */
public class GetCityNameSort {

    /**
     * Cities whose name contains the text or whose spelling starts with it (case ignored), in
     * list order.
     */
    public List<CitySortModel> search(String str, List<CitySortModel> list) {
        String key = str.toLowerCase();
        List<CitySortModel> filterList = new ArrayList<CitySortModel>();
        for (CitySortModel model : list) {
            if (model.cityName.toLowerCase().contains(key)
                    || model.countrySortKey.toLowerCase().startsWith(key)) {
                filterList.add(model);
            }
        }
        return filterList;
    }

    /**
     * The upper-case first letter of the key, "#" when it does not start with a letter A-Z, null
     * when the key is empty.
     */
    public String getSortLetterBySortKey(String sortKey) {
        if (sortKey == null || sortKey.length() == 0) {
            return null;
        }
        String letter = sortKey.substring(0, 1).toUpperCase();
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
