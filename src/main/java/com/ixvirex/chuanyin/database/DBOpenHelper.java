/*
 * Creates and opens the app's SQLite store through the Android SQLiteOpenHelper lifecycle. On
 * first open, onCreate runs five CREATE TABLE IF NOT EXISTS statements, one each for sleep
 * records, per-day sleep details, daily sports, combined sport and sleep data, and segmented
 * sports. Every table and column name comes from DataBaseContants. When the stored version is
 * below DB_VERSION, onUpgrade reruns those same statements.
 */
package com.ixvirex.chuanyin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * Opens the database named DB_NAME at DB_VERSION with the default cursor factory; raising
     * DB_VERSION sends existing installs through onUpgrade on their next open.
     */
    public DBOpenHelper(Context context) {
        super(context, DataBaseContants.DB_NAME, null, DataBaseContants.DB_VERSION);
    }

    /**
     * Lets the caller pick name, factory and version, so a different name gives a separate
     * database file with the same schema.
     */
    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Each table has a single primary key: sleep_table uses start_time, sleep2 and sports_table
     * use date, sport_sleep_table uses sport_sleep_date and sub_sport_table uses start_time, so a
     * plain insert of a second row with the same key is rejected.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //睡眠
        final String TABLE_SLEEP__CREATE = " CREATE TABLE IF NOT EXISTS "
                + DataBaseContants.TABLE_SLEEP__NAME + " ( "
                + DataBaseContants.SLEEP_START_TIME + " text primary key , "
                + DataBaseContants.SLEEP_DATE + " text , "
                + DataBaseContants.SLEEP_SAME_DATE + " integer , "
                + DataBaseContants.SLEEP_TYPE + " integer , "
                + DataBaseContants.SLEEP_END_TIME + " text , "
                + DataBaseContants.SLEEP_TURN_DATA + " text ,"
                + DataBaseContants.SLEEP_TIME + " integer , "
                + DataBaseContants.SLEEP_DEEP_TIME + " integer , "
                + DataBaseContants.SLEEP_LIGHT_TIME + " integer , "
                + DataBaseContants.WEEK + " integer ,"
                + DataBaseContants.MONTH + " integer ) ;";

        // sleep2 keeps one details string per date, and uses as its key the same date column name
        // that sleep_table holds as an ordinary field.
        final String TABLE_SLEEP_2_CREATE = " CREATE TABLE IF NOT EXISTS "
                + DataBaseContants.TABLE_SLEEP_2 + " ( "
                + DataBaseContants.SLEEP_DATE + " TEXT primary key , "
                + DataBaseContants.SLEEP_DETAILS + " TEXT ) ;";


        //运动
        final String TABLE_SPORTS_CREATE = "CREATE TABLE IF NOT EXISTS "
                + DataBaseContants.TABLE_SPORTS__NAME + "("
                + DataBaseContants.DATE + " TEXT primary key , "
                + DataBaseContants.SPORTS_TYPE + " integer , "
                + DataBaseContants.SPORTS_STEPS + " integer , "
                + DataBaseContants.KILOMETER + " float , "
                + DataBaseContants.CALORIES + " integer , "
                + DataBaseContants.SPORT_PERCENT + " integer , "
                + DataBaseContants.WEEK + " integer , "
                + DataBaseContants.SPORTS_MONTH + " integer );";

        //由运动和睡眠的结规得来
        final String TABLE_SPORT_SLEEP_CREATE = " CREATE TABLE IF NOT EXISTS "
                + DataBaseContants.TABLE_SPORT_SLEEP_NAME + " ( "
                + DataBaseContants.SPORT_SLEEP_DATE + " TEXT primary key , "
                + DataBaseContants.SPORTS_STEPS + " integer , "
                + DataBaseContants.KILOMETER + " float , "
                + DataBaseContants.CALORIES + " integer , "
                + DataBaseContants.SPORT_PERCENT + " integer , "
                + DataBaseContants.SPORTS_TYPE + " integer , "
                + DataBaseContants.SPORTS_START_TIME + " long , "
                + DataBaseContants.SPORTS_END_TIME + " long , "
                + DataBaseContants.SLEEP_TURN_DATA + " text , "
                + DataBaseContants.SPORTS_WEEK + " integer , "
                + DataBaseContants.SPORTS_MONTH + " integer );";


        //分段运动
        final String TABLE_SUB_SPORTS_CREATE = " CREATE TABLE IF NOT EXISTS "
                + DataBaseContants.TABLE_SUB_SPORTS_NAME + " ( "
                + DataBaseContants.SPORTS_START_TIME + " TEXT primary key ,"
                + DataBaseContants.SUB_SPORT_DATE + " text , "
                + DataBaseContants.STATE + " integer , "
                + DataBaseContants.SPORTS_END_TIME + " text , "
                + DataBaseContants.SPORTS_STEPS + " integer , "
                + DataBaseContants.KILOMETER + " float , "
                + DataBaseContants.CALORIES + " integer );";

        // Under SQLite type affinity the float columns get REAL and the long columns get NUMERIC;
        // start_time and end_time are long in sport_sleep_table but text in sub_sport_table, so
        // the same names hold different types.
        db.execSQL(TABLE_SLEEP__CREATE);
        db.execSQL(TABLE_SLEEP_2_CREATE);
        db.execSQL(TABLE_SPORTS_CREATE);
        db.execSQL(TABLE_SPORT_SLEEP_CREATE);
        Log.i("zhangsan", "create table");
        db.execSQL(TABLE_SUB_SPORTS_CREATE);
    }
    /**
     * Values are given by position, so the eleven per row must follow the CREATE order of
     * sport_sleep_table; the four rows differ only in the date key and steps, and a second run
     * fails on the duplicate keys.
     */
    private void initStepDBdata(SQLiteDatabase db){
            db.execSQL("insert into " + DataBaseContants.TABLE_SPORT_SLEEP_NAME + " VALUES ( '2016-04-17' , '400' , '20' , '30' , '23' , '1' , '1' , '12','21','32','21' );");
            db.execSQL("insert into " + DataBaseContants.TABLE_SPORT_SLEEP_NAME + " VALUES ( '2016-04-18' , '100' , '20' , '30' , '23' , '1' , '1' , '12','21','32','21' );");
            db.execSQL("insert into " + DataBaseContants.TABLE_SPORT_SLEEP_NAME + " VALUES ( '2016-04-19' , '200' , '20' , '30' , '23' , '1' , '1' , '12','21','32','21' );");
            db.execSQL("insert into " + DataBaseContants.TABLE_SPORT_SLEEP_NAME + " VALUES ( '2016-04-20' , '300' , '20' , '30' , '23' , '1' , '1' , '12','21','32','21' );");
    }
    /**
     * Inserts two sleep_table rows positionally, from start_time through month; the turn data is
     * one pipe-separated text value.
     */
    private void initSleepDBdata(SQLiteDatabase db){
            db.execSQL("insert into " + DataBaseContants.TABLE_SLEEP__NAME + " VALUES ( '20160425223022' , '20160426' ,'1' , '1' ,'20160426083055', '6|5|3|2|50|0|0|60|0|0|0|0|0|0|0|0|0|0|0|2|3|4|5|' , '600' , '540','60','18','4' );");
            db.execSQL("insert into " + DataBaseContants.TABLE_SLEEP__NAME + " VALUES ( '20160426223022' , '20160427' ,'1' , '1' ,'20160427083055', '6|5|3|2|50|0|0|60|0|0|0|0|0|0|0|0|0|0|0|2|3|4|5|' , '600' , '540','60','18','4' );");
    }

    /**
     * Because every statement in onCreate uses IF NOT EXISTS, tables that already exist keep their
     * old columns and rows, and only absent tables are created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
        Log.i("zhangsan", "onupdata database");
    }
}
