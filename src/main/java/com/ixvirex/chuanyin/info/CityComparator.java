package com.ixvirex.chuanyin.info;

import java.util.Comparator;

/**
 * Orders cities by sort letter A-Z with "#" (no letter) last, then by spelling.
 */
public class CityComparator implements Comparator<CitySortModel> {

    @Override
    public int compare(CitySortModel o1, CitySortModel o2) {
        if (o1.sortLetters.equals("#") != o2.sortLetters.equals("#")) {
            return o1.sortLetters.equals("#") ? 1 : -1;
        }
        int result = o1.sortLetters.compareTo(o2.sortLetters);
        if (result == 0) {
            result = o1.countrySortKey.compareToIgnoreCase(o2.countrySortKey);
        }
        return result;
    }
}
