/*
 * Static calendar helpers: three compare two dates by year, month and day of month, ignoring the
 * time of day, and one checks whether two dates share a week of the year.
 */
package com.lemon.cx.micolumnar;

import java.util.Calendar;

public class Tools {
    /**
     * Within one year, equal WEEK_OF_YEAR decides. Across adjacent years, weeks are compared only
     * when the earlier date is in December, where Calendar can number late-December days as week
     * 1, matching an early-January date. Week numbers follow each Calendar's own week settings.
     * Any larger year gap gives false.
     */
    public static boolean inSameWeek(Calendar day1, Calendar day2) {
        int day1Year = day1.get(Calendar.YEAR);
        int day2Year = day2.get(Calendar.YEAR);
        int subYearNum;

        subYearNum = day1Year - day2Year;

        if (subYearNum == 0) {
            if (day1.get(Calendar.WEEK_OF_YEAR) == day2.get(Calendar.WEEK_OF_YEAR)) {
                return true;
            }
        } else if (subYearNum == 1 && day2.get(Calendar.MONTH) == Calendar.DECEMBER) {
            if (day1.get(Calendar.WEEK_OF_YEAR) == day2.get(Calendar.WEEK_OF_YEAR)) {
                return true;
            }
        } else if (subYearNum == -1 && day1.get(Calendar.MONTH) == Calendar.DECEMBER) {
            if (day1.get(Calendar.WEEK_OF_YEAR) == day2.get(Calendar.WEEK_OF_YEAR)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when date1's day is strictly later; equal days give false. Fields are read in each
     * Calendar's own time zone, so calendars in different zones compare their local dates.
     */
    public static boolean afterDate(Calendar date1, Calendar date2) {
        if (date1.get(Calendar.YEAR) > date2.get(Calendar.YEAR)) {
            return true;
        } else if (date1.get(Calendar.YEAR) < date2.get(Calendar.YEAR)) {
            return false;
        } else {
            if (date1.get(Calendar.MONTH) > date2.get(Calendar.MONTH)) {
                return true;
            } else if (date1.get(Calendar.MONTH) < date2.get(Calendar.MONTH)) {
                return false;
            } else {
                if (date1.get(Calendar.DATE) > date2.get(Calendar.DATE)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Mirror of afterDate: true only when date1's day is strictly earlier, and false for equal
     * days.
     */
    public static boolean beforeDate(Calendar date1, Calendar date2) {
        if (date1.get(Calendar.YEAR) < date2.get(Calendar.YEAR)) {
            return true;
        } else if (date1.get(Calendar.YEAR) > date2.get(Calendar.YEAR)) {
            return false;
        } else {
            if (date1.get(Calendar.MONTH) < date2.get(Calendar.MONTH)) {
                return true;
            } else if (date1.get(Calendar.MONTH) > date2.get(Calendar.MONTH)) {
                return false;
            } else {
                if (date1.get(Calendar.DATE) < date2.get(Calendar.DATE)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * DAY_OF_MONTH is the same Calendar field as DATE used above. The returned value equals
     * isSameDate alone, since each flag already includes the earlier ones.
     */
    public static boolean sameDate(Calendar date1, Calendar date2) {
        boolean isSameYear = date1.get(Calendar.YEAR) == date2
                .get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth
                && date1.get(Calendar.DAY_OF_MONTH) == date2
                        .get(Calendar.DAY_OF_MONTH);

        return isSameDate && isSameMonth && isSameYear;
    }
}
