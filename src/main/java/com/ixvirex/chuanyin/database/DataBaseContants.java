/*
 * Holds the database name, the schema version, and the table and column name strings that
 * DBOpenHelper concatenates into its CREATE statements. Several constants share one string;
 * SPORTS_TYPE and SLEEP_TYPE are both type, and WEEK, SLEEP_WEEK and SPORTS_WEEK are all week. The
 * same column name therefore recurs across tables, and changing one of these values renames that
 * column in every table that uses it.
 */
package com.ixvirex.chuanyin.database;

public class DataBaseContants {

    //chuanyin database
    public static final String DB_NAME = "chuanyin";
    /**
     * Compared with the version stored in the database file; a higher value makes onUpgrade run on
     * the next open.
     */
    public static final int DB_VERSION = 3;

    //表名
    public static final String TABLE_SLEEP__NAME = "sleep_table";
    public static final String TABLE_SLEEP_2 = "sleep2";
    public static final String TABLE_SPORTS__NAME = "sports_table";
    public static final String TABLE_SUB_SPORTS_NAME = "sub_sport_table";
    public static final String TABLE_SPORT_SLEEP_NAME = "sport_sleep_table";
    /**
     * Not among the five tables that DBOpenHelper.onCreate creates.
     */
    public static final String TABLE_DELETE_NAME = "cloud";

    //USER
    public static final String USER_SEX = "user_sex";
    public static final String USER_NAME = "user_name";
    public static final String USER_AGE = "user_age";
    public static final String USER_WEIGHT = "user_weight";
    public static final String USER_HEIGHT = "user_heigth";
    public static final String USER_HEAD_PHOTO = "user_head_photo";
    public static final String DATA_FROM = "data_from";
    public static final String USER_ID = "user_id";
    //运动
    public static final String GOAL_STEPS = "goal_steps";
    public static final String SPORTS_ID = "sports_id";
    public static final String SPORTS_TYPE = "type";
    public static final String SPORTS_STEPS = "steps";
    public static final String KILOMETER = "kilometer";
    public static final String CALORIES = "calories";
    public static final String SPORT_PERCENT = "sport_percent";
    public static final String DATE = "date";
    /**
     * Serves as the week column of both sleep_table and sports_table.
     */
    public static final String WEEK = "week";
    public static final String MONTH = "month";

    //睡眠
    public static final String SLEEP_SAME_DATE = "sleep_same_date";
    public static final String SLEEP_TIME = "sleep_time";
    public static final String SLEEP_DEEP_TIME = "sleep_deep_time";
    public static final String SLEEP_LIGHT_TIME = "sleep_light_time";
    public static final String SLEEP_TYPE = "type";
    public static final String SLEEP_END_TIME = "end_time";
    public static final String SLEEP_PERCENT = "sleep_percent";
    public static final String SLEEP_TURN_DATA = "turn_data";
    /**
     * Same string as DATE: an ordinary field in sleep_table and the primary key of sleep2.
     */
    public static final String SLEEP_DATE = "date";
    public static final String SLEEP_START_TIME = "start_time";
    public static final String SLEEP_WEEK = "week";
    public static final String SLEEP_MONTH = "month";
    public static final String SLEEP_DETAILS = "sleep_details";

    //运动睡眠
    public static final String SPORT_SLEEP_DATE = "sport_sleep_date";
    /**
     * SPORTS_WEEK and SPORTS_MONTH repeat week and month, so the column names in sport_sleep_table
     * match those in the other tables.
     */
    public static final String SPORTS_WEEK = "week";
    public static final String SPORTS_MONTH = "month";
    /**
     * Same string as SLEEP_START_TIME, so start_time is the text primary key of both sleep_table
     * and sub_sport_table.
     */
    public static final String SPORTS_START_TIME = "start_time";
    public static final String SPORTS_END_TIME = "end_time";

    public static final String SUB_SLEEP_ID = "sub_sleep_id";
    public static final String SUB_SPORTS_ID = "sub_sports_id";
    /**
     * Holds the day of each segment in sub_sport_table.
     */
    public static final String SUB_SPORT_DATE = "sub_step_date";
    public static final String STATE = "state";
    public static final String STATISTICS = "statistics";
    public static final String STEPS = "steps";

    //同步字段
    public static final String COMPLETE = "complete";
    public static final String SYNC_STATE = "sync";
    public static final String DELETE_ID = "_id";
    public static final String DELETE_VALUE = "delete_value";

    public static final String SPORTS_TIME_DURATION = "sports_time_duration";

    //消息
    public static final String MSG_ID = "msg_id";
    public static final String MSG_TIME = "msg_time";
    public static final String MSG_TYPE = "msg_type";
    public static final String MSG_STATE = "msg_state";
    public static final String MSG_CONTENT = "msg_content";
    public static final String ACTIVITY_ID = "activity_id";

}
