package com.ixvirex.chuanyin.sleep;

import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.running.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sleep arithmetic. The band reports a sleep as a start and an end (yyyyMMddHHmmss) and its turn
 * counts, one per block ("a|b|c|..."): 30-minute blocks for algorithm type 0, 12-minute blocks
 * for type 4. A block with DEEP_SLEEP_MAX_TURNS turns or fewer is deep sleep, any other is light.
 */
public class SleepTools {
    public static final int DEEP_SLEEP_MAX_TURNS = 22;

    /**
     * The yyyyMMddHHmmss number as a calendar in the local time zone.
     */
    public static Calendar getCalendar(long time) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set((int) (time / 10000000000L), (int) (time / 100000000L % 100) - 1, (int) (time / 1000000L % 100),
                (int) (time / 10000L % 100), (int) (time / 100L % 100), (int) (time % 100));
        return cal;
    }

    /**
     * The turn counts of the first "blocks" blocks (fewer if the data is shorter); null without data.
     */
    public static List<Integer> getData(String turnData, int blocks) {
        if (turnData == null) {
            return null;
        }
        String[] turns = turnData.split("\\|");
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < blocks && i < turns.length; i++) {
            list.add(Integer.valueOf(turns[i]));
        }
        return list;
    }

    /**
     * Deep sleep in seconds over 30-minute blocks.
     */
    public static int getDeepSleep(List<Integer> turns) {
        return countDeepBlocks(turns) * 30 * 60;
    }

    /**
     * Deep sleep in seconds over 12-minute blocks (algorithm type 4).
     */
    public static int getDeepSleep4(List<Integer> turns) {
        return countDeepBlocks(turns) * 12 * 60;
    }

    /**
     * Splits each sleep into its blocks: start and end in minutes since the sleep's start day's
     * midnight, length in seconds, type 1 deep or 0 light.
     */
    public static List<SleepItem> getSubSleepList(List<SportSleepItem> sleepList) {
        int minutes = Tools.getSleepAlgorithmType() == 4 ? 12 : 30;
        List<SleepItem> subSleepList = new ArrayList<SleepItem>();
        for (SportSleepItem sleep : sleepList) {
            Calendar startCal = getCalendar(Long.parseLong(sleep.getStartT()));
            Calendar endCal = getCalendar(Long.parseLong(sleep.getEndT()));
            int start = startCal.get(Calendar.HOUR_OF_DAY) * 60 + startCal.get(Calendar.MINUTE);
            int blocks = (int) ((endCal.getTimeInMillis() - startCal.getTimeInMillis()) / 1000 / 60 / minutes);
            List<Integer> turns = getData(sleep.getTurnData(), blocks);
            if (turns == null) {
                continue;
            }
            for (int i = 0; i < turns.size(); i++) {
                SleepItem block = new SleepItem();
                block.setmDate(sleep.getDate());
                block.setmStartT(String.valueOf(start + i * minutes));
                block.setmEndT(String.valueOf(start + (i + 1) * minutes));
                block.setmSleepT(minutes * 60);
                block.setmType(turns.get(i) <= DEEP_SLEEP_MAX_TURNS ? 1 : 0);
                subSleepList.add(block);
            }
        }
        return subSleepList;
    }

    private static int countDeepBlocks(List<Integer> turns) {
        int deep = 0;
        for (int turn : turns) {
            if (turn <= DEEP_SLEEP_MAX_TURNS) {
                deep++;
            }
        }
        return deep;
    }
}
