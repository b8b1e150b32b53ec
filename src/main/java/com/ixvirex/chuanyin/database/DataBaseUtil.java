/*
 * Maps the app's sport, sleep and step-segment items to and from three SQLite tables opened
 * through DBOpenHelper. Each public call goes through one of the private helpers, which opens a
 * fresh database handle for that one call and closes it in a finally block, so no handle is held
 * between calls and callers need no open or close order. Writes build ContentValues from an item,
 * with one builder per table, and updates match a single key column: the date for days, the start
 * time for sleeps and segments. Reads select by a range or one day, sort by the key column and
 * rebuild items column by column in the order of the column arrays.
 */
package com.ixvirex.chuanyin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.sleep.SleepItem;
import com.ixvirex.chuanyin.sports.SubStepsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the tables of DBOpenHelper. Queries return null, not an empty list, when no
 * row matches, since callers test for null and then read get(0). Inserts return -1 when the key
 * already exists, so the caller can update instead.
 */
public class DataBaseUtil {

    /**
     * querySport reads these columns by index in this order: index 0 is the date and 6 the month
     * figure. Moving a column means changing the getter indexes there too.
     */
    private static final String[] SPORT_COLUMNS = {DataBaseContants.SPORT_SLEEP_DATE,
            DataBaseContants.SPORTS_STEPS, DataBaseContants.KILOMETER, DataBaseContants.CALORIES,
            DataBaseContants.SPORT_PERCENT, DataBaseContants.SPORTS_WEEK, DataBaseContants.SPORTS_MONTH};

    /**
     * querySleep reads these by index in this order. The day column comes first here, though
     * sleepValues writes the start time first.
     */
    private static final String[] SLEEP_COLUMNS = {DataBaseContants.SLEEP_DATE,
            DataBaseContants.SLEEP_START_TIME, DataBaseContants.SLEEP_END_TIME,
            DataBaseContants.SLEEP_TURN_DATA, DataBaseContants.SLEEP_TIME,
            DataBaseContants.SLEEP_DEEP_TIME, DataBaseContants.SLEEP_LIGHT_TIME};

    /**
     * querySubSteps reads these by index: 0 and 1 are the times, 2 the date, 3 the state, and 4 to
     * 6 the steps, distance and calories.
     */
    private static final String[] SUB_STEPS_COLUMNS = {DataBaseContants.SPORTS_START_TIME,
            DataBaseContants.SPORTS_END_TIME, DataBaseContants.SUB_SPORT_DATE, DataBaseContants.STATE,
            DataBaseContants.SPORTS_STEPS, DataBaseContants.KILOMETER, DataBaseContants.CALORIES};

    //////////////////////////// sport_sleep_table (one row a day, yyyy-MM-dd) ////////////////////

    public static long insertSportSleepData(Context context, SportSleepItem item) {
        return insert(context, DataBaseContants.TABLE_SPORT_SLEEP_NAME, sportValues(item));
    }

    public static int updateSportSleepData(Context context, SportSleepItem item) {
        // Rewrites the row whose date equals the item's date and returns the number of rows
        // changed, which is 0 when that day has no row yet.
        return update(context, DataBaseContants.TABLE_SPORT_SLEEP_NAME, sportValues(item),
                DataBaseContants.SPORT_SLEEP_DATE, item.getDate());
    }

    /**
     * Days from "from" to "to" (both yyyy-MM-dd, inclusive), oldest first.
     */
    public static List<SportSleepItem> querySportSleepData(Context context, String from, String to) {
        // Dates in yyyy-MM-dd compare as text in calendar order, so BETWEEN on these strings picks
        // the days in the range.
        return querySport(context, DataBaseContants.SPORT_SLEEP_DATE + " BETWEEN ? AND ?",
                new String[]{from, to});
    }

    /**
     * Every day up to "upTo" (yyyy-MM-dd, inclusive), oldest first.
     */
    public static List<SportSleepItem> querySportAllData(Context context, String upTo) {
        // This is a text comparison too, so every stored date string not greater than upTo
        // matches, earlier years included.
        return querySport(context, DataBaseContants.SPORT_SLEEP_DATE + " <= ?", new String[]{upTo});
    }

    //////////////////////////// sleep_table (one row a sleep, keyed yyyyMMddHHmmss) ///////////////

    public static long insertSleepItem(Context context, SportSleepItem item) {
        return insert(context, DataBaseContants.TABLE_SLEEP__NAME, sleepValues(item));
    }

    public static int updateSleepData(Context context, SportSleepItem item) {
        // The row is found by its start time, so an item whose start differs from the stored one
        // updates 0 rows.
        return update(context, DataBaseContants.TABLE_SLEEP__NAME, sleepValues(item),
                DataBaseContants.SLEEP_START_TIME, item.getStartT());
    }

    /**
     * Sleeps that started from "from" to "to" (yyyyMMddHHmmss, inclusive), in start order.
     */
    public static List<SportSleepItem> getSleepItem(Context context, String from, String to) {
        // Filters on the start time column itself, unlike querySleepData, which filters on the day
        // a sleep counts to.
        return querySleep(context, DataBaseContants.SLEEP_START_TIME + " BETWEEN ? AND ?",
                new String[]{from, to});
    }

    /**
     * Sleeps counted to the days of "from" to "to" (both yyyyMMddHHmmss or yyyyMMdd; the day is
     * their first eight digits), in start order. Equal bounds give that one day.
     */
    public static List<SportSleepItem> querySleepData(Context context, String from, String to) {
        // Both bounds are cut to their first eight characters, yyyyMMdd, and compared with the
        // stored day. A bound shorter than eight characters throws
        // StringIndexOutOfBoundsException.
        return querySleep(context, DataBaseContants.SLEEP_DATE + " BETWEEN ? AND ?",
                new String[]{from.substring(0, 8), to.substring(0, 8)});
    }

    /**
     * Every sleep counted to a day up to "upTo" (yyyy-MM-dd, inclusive), in start order.
     */
    public static List<SportSleepItem> querySleepAllData(Context context, String upTo) {
        // Dropping the dashes turns yyyy-MM-dd into yyyyMMdd, the form in which the day column is
        // compared.
        return querySleep(context, DataBaseContants.SLEEP_DATE + " <= ?",
                new String[]{upTo.replace("-", "")});
    }

    /**
     * Stores one sub-sleep block as the server sends it (start, end, length, type).
     */
    public static long insertSubSleep(Context context, SleepItem item) {
        // Only start, end, length and type are set, and the row's other columns are left to the
        // table's defaults.
        ContentValues values = new ContentValues();
        values.put(DataBaseContants.SLEEP_START_TIME, item.getmStartT());
        values.put(DataBaseContants.SLEEP_END_TIME, item.getmEndT());
        values.put(DataBaseContants.SLEEP_TIME, item.getmSleepT());
        values.put(DataBaseContants.SLEEP_TYPE, item.getmType());
        return insert(context, DataBaseContants.TABLE_SLEEP__NAME, values);
    }

    //////////////////////////// sub_sport_table (segments, keyed HHMM) ////////////////////////////

    public static long insertSubSteps(Context context, SubStepsItem item) {
        return insert(context, DataBaseContants.TABLE_SUB_SPORTS_NAME, subStepsValues(item));
    }

    public static int updateSubStepsData(Context context, SubStepsItem item) {
        // Matches on the start time column alone. The item's date is written, but it is not used
        // to find the row.
        return update(context, DataBaseContants.TABLE_SUB_SPORTS_NAME, subStepsValues(item),
                DataBaseContants.SPORTS_START_TIME, item.getStartTime());
    }

    /**
     * Segments of one day (yyyy-MM-dd) with their upload state, in start order.
     */
    public static List<SubStepsItem> querySubSportSteps(Context context, String date) {
        return querySubSteps(context, date);
    }

    /**
     * Segments of one day (yyyy-MM-dd) for the day's histogram, in start order.
     */
    public static List<SubStepsItem> querySubSportStepsForView(Context context, String date) {
        // Runs the same query as querySubSportSteps; the two differ only in name.
        return querySubSteps(context, date);
    }

    public static void deleteSubSportStepsTableData(Context context) {
        SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();
        try {
            // A null where clause deletes every row of the segment table.
            db.delete(DataBaseContants.TABLE_SUB_SPORTS_NAME, null, null);
        } finally {
            db.close();
        }
    }

    //////////////////////////// rows <-> items ////////////////////////////////////////////////////

    private static ContentValues sportValues(SportSleepItem item) {
        ContentValues values = new ContentValues();
        // The date is written as well, so an update also sets the key column, to the value it was
        // matched by.
        values.put(DataBaseContants.SPORT_SLEEP_DATE, item.getDate());
        values.put(DataBaseContants.SPORTS_STEPS, item.getStep());
        values.put(DataBaseContants.KILOMETER, item.getKilometer());
        values.put(DataBaseContants.CALORIES, item.getCalories());
        values.put(DataBaseContants.SPORT_PERCENT, item.getSportPercent());
        values.put(DataBaseContants.SPORTS_WEEK, item.getSportWeek());
        values.put(DataBaseContants.SPORTS_MONTH, item.getSportMonth());
        return values;
    }

    private static ContentValues sleepValues(SportSleepItem item) {
        ContentValues values = new ContentValues();
        values.put(DataBaseContants.SLEEP_START_TIME, item.getStartT());
        values.put(DataBaseContants.SLEEP_DATE, item.getDate());
        values.put(DataBaseContants.SLEEP_END_TIME, item.getEndT());
        values.put(DataBaseContants.SLEEP_TURN_DATA, item.getTurnData());
        values.put(DataBaseContants.SLEEP_TIME, item.getSleepT());
        values.put(DataBaseContants.SLEEP_DEEP_TIME, item.getDSleepT());
        values.put(DataBaseContants.SLEEP_LIGHT_TIME, item.getWSleepT());
        return values;
    }

    private static ContentValues subStepsValues(SubStepsItem item) {
        ContentValues values = new ContentValues();
        values.put(DataBaseContants.SPORTS_START_TIME, item.getStartTime());
        values.put(DataBaseContants.SPORTS_END_TIME, item.getEndTime());
        values.put(DataBaseContants.SUB_SPORT_DATE, item.getmDate());
        values.put(DataBaseContants.STATE, item.getState());
        values.put(DataBaseContants.SPORTS_STEPS, item.getSteps());
        values.put(DataBaseContants.KILOMETER, item.getKilometer());
        values.put(DataBaseContants.CALORIES, item.getCalories());
        return values;
    }

    /**
     * Opens a readable database for this one query. The finally closes it even when the query or a
     * getter throws.
     */
    private static List<SportSleepItem> querySport(Context context, String selection, String[] args) {
        SQLiteDatabase db = new DBOpenHelper(context).getReadableDatabase();
        List<SportSleepItem> list = new ArrayList<SportSleepItem>();
        try {
            // Ordering by the date column gives calendar order, since yyyy-MM-dd text sorts that
            // way.
            Cursor c = db.query(DataBaseContants.TABLE_SPORT_SLEEP_NAME, SPORT_COLUMNS, selection, args,
                    null, null, DataBaseContants.SPORT_SLEEP_DATE);
            while (c.moveToNext()) {
                SportSleepItem item = new SportSleepItem();
                // Getter indexes follow SPORT_COLUMNS: date, steps, distance as float, calories,
                // percent as float, week, month.
                item.setDate(c.getString(0));
                item.setStep(c.getInt(1));
                item.setKilometer(c.getFloat(2));
                item.setCalories(c.getInt(3));
                item.setSPortPercent(c.getFloat(4));
                item.setSportWeek(c.getInt(5));
                item.setSportMonth(c.getInt(6));
                list.add(item);
            }
            c.close();
        } finally {
            db.close();
        }
        return list.isEmpty() ? null : list;
    }

    private static List<SportSleepItem> querySleep(Context context, String selection, String[] args) {
        SQLiteDatabase db = new DBOpenHelper(context).getReadableDatabase();
        List<SportSleepItem> list = new ArrayList<SportSleepItem>();
        try {
            // Sorted by start time, since yyyyMMddHHmmss text sorts in time order.
            Cursor c = db.query(DataBaseContants.TABLE_SLEEP__NAME, SLEEP_COLUMNS, selection, args,
                    null, null, DataBaseContants.SLEEP_START_TIME);
            while (c.moveToNext()) {
                SportSleepItem item = new SportSleepItem();
                item.setDate(c.getString(0));
                // The times come back as the strings stored; the three durations come back as
                // ints.
                item.setStartT(c.getString(1));
                item.setEndT(c.getString(2));
                item.setTurnData(c.getString(3));
                item.setSleepT(c.getInt(4));
                item.setDSleepT(c.getInt(5));
                item.setWSleepT(c.getInt(6));
                list.add(item);
            }
            c.close();
        } finally {
            db.close();
        }
        return list.isEmpty() ? null : list;
    }

    private static List<SubStepsItem> querySubSteps(Context context, String date) {
        SQLiteDatabase db = new DBOpenHelper(context).getReadableDatabase();
        List<SubStepsItem> list = new ArrayList<SubStepsItem>();
        try {
            Cursor c = db.query(DataBaseContants.TABLE_SUB_SPORTS_NAME, SUB_STEPS_COLUMNS,
                    DataBaseContants.SUB_SPORT_DATE + " = ?", new String[]{date},
                    null, null, DataBaseContants.SPORTS_START_TIME);
            while (c.moveToNext()) {
                // Columns 0, 1, 4, 5 and 6 go to the constructor, and the date and state, columns
                // 2 and 3, are set afterwards.
                SubStepsItem item = new SubStepsItem(c.getString(0), c.getString(1), c.getInt(4),
                        c.getFloat(5), c.getInt(6));
                item.setmDate(c.getString(2));
                item.setState(c.getInt(3));
                list.add(item);
            }
            c.close();
        } finally {
            db.close();
        }
        return list.isEmpty() ? null : list;
    }

    private static long insert(Context context, String table, ContentValues values) {
        SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and the
            // finally closes the handle after that value is taken.
            return db.insert(table, null, values);
        } finally {
            db.close();
        }
    }

    private static int update(Context context, String table, ContentValues values, String keyColumn,
                              String key) {
        SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();
        try {
            // The key is bound as a selection argument, not spliced into the SQL text, and the
            // result is the number of rows matched.
            return db.update(table, values, keyColumn + " = ?", new String[]{key});
        } finally {
            db.close();
        }
    }
}
