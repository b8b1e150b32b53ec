/*
 * Shows one night's sleep summary. onCreate inflates the layout and binds the views, then initData
 * loads the sleep items between MainService's previous and current sleep dates, sums their totals
 * into hour and minute labels, and cuts each item's turn data into fixed-length blocks. Each block
 * is classed deep or light against SleepTools.DEEP_SLEEP_MAX_TURNS and merged into a list of
 * minute-offset segments for MiHistogramSleepView. The scratch fields subSleepItem and isDeepSleep
 * carry each block's values into the merge step. Touching the histogram fills and reveals the
 * detail labels for the touched segment, and lifting the finger hides them again.
 */
package com.ixvirex.chuanyin.sleep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.entity.SleepData;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.sports.SportsToDaySectionActivity;
import com.ixvirex.chuanyin.view.MyActionBar;
import com.ixvirex.chuanyin.view.MyScrollView;
import com.lemon.cx.histogra.MiHistogramSleepData;
import com.lemon.cx.histogra.MiHistogramSleepView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class SleepToDaySectionActivity extends Activity implements
        View.OnClickListener {
    /**
     * Application context from the RunningApp singleton; initData passes it to the database query
     * instead of the activity itself.
     */
    private Context mContext = RunningApp.getInstance().getApplicationContext();
    private static final int CHOOSE_DAY = 1;
    private static final int CHOOSE_WEEK = 2;
    private static final int CHOOSE_MONTH = 3;
    public static final int TYPE_DAY = 0;
    public static final int TYPE_WEEK = 1;
    public static final int TYPE_MONTH = 2;
    RelativeLayout pillars;
    private RelativeLayout mToday;
    private RelativeLayout mWeek;
    private RelativeLayout mMonth;
    private RelativeLayout mBarchart;
    private MiHistogramSleepView subSleepView;
    private MyScrollView MyScrollView;
    private RelativeLayout mDescribe;
    private TextView mSleepTime;
    private TextView mDeepsleepTime;
    private TextView mLightsleepTime;
    private TextView mGosleepTime;
    private TextView mWakeupTime;
    private TextView mWakeupDurationTime;
    private TextView mAverageSleepTime;
    private TextView mAverageDeepsleepTime;
    private TextView mAverageLightsleepTime;
    private TextView mAverageGosleepTime;
    private TextView mAverageWakeupTime;
    private TextView mAverageWakeupDurationTime;
    private TextView mGosleepDescribe;
    private TextView mWakeupDescribe;
    private TextView mWholedayCal;
    private TextView sleepTimeHourTV;
    private TextView sleepTimeMinTV;
    private TextView dSleepHourTV;
    private TextView dSleepMinTV;
    private TextView lSleepHourTV;
    private TextView lSleepMinTV;
    private TextView fallAsleepTV;
    private TextView fallSubSleepHourTV;
    private TextView fallSubSleepMinTV;
    private TextView awakeSubSleepHourTV;
    private TextView awakeSubSleepMinTV;
    private TextView wakeUpTV;
    private MyActionBar actionbar;
    /**
     * Segments drawn by the histogram, in minutes counted from the start clock time of the item
     * they came from. Built only inside initData, and each entry is either appended, extended in
     * place or replaced by a three-way split.
     */
    private ArrayList<MiHistogramSleepData> subSleepDataList;
    private List<Boolean> subSleepTypeList;
    private List<Integer> subSleepSList;
    private List<Integer> subSleepEList;
    private boolean[] subSleepTypeArr;
    private int[] subSleepSArr;
    private int[] subSleepEArr;
    private List<SleepData> mList;
    private LinearLayout subSleepTypeLL;
    private LinearLayout subSleepSLL;
    private LinearLayout subSleepELL;
    private TextView subSleepTypeTV;
    private TextView subSleepSHourTV;
    private TextView subSleepSMinTV;
    private TextView subSleepEHourTV;
    private TextView subSleepEMinTV;
    private static final int LIGHTSLEEP_HEIGHT = 4000;
    private static final int DEEPSLEEP_HEIGHT = 6000;
    private List<SportSleepItem> sportSleepItemList;
    private List<SleepItem> subSleepItemList;
    private SleepItem item;
    /**
     * Scratch holder whose start, end and type strings are overwritten for each block and read
     * back as integers when the segment is built.
     */
    private SleepItem subSleepItem = new SleepItem();
    /**
     * Class of the block being processed; compared with the last segment's type to decide between
     * extending, splitting or appending.
     */
    private boolean isDeepSleep = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_today_section_activity);
        // Views must be bound before initData runs, because initData writes text into them and
        // attaches the histogram listener.
        initView();
        initData();
    }

    private void initView() {
        actionbar = (MyActionBar) findViewById(R.id.actionbar);
        // The right action-bar button hands this activity, a file name and two fixed numbers to
        // Tools.shareMsg; what is shared is decided there.
        actionbar.setOnRightButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Tools.shareMsg(SleepToDaySectionActivity.this,
                        "T-Band_share.jpg", 60, 48);
            }
        });
        mToday = (RelativeLayout) findViewById(R.id.layout_today);
        mWeek = (RelativeLayout) findViewById(R.id.layout_week);
        mMonth = (RelativeLayout) findViewById(R.id.layout_month);
        subSleepView = (MiHistogramSleepView) findViewById(R.id.subSLeepView);
        mDescribe = (RelativeLayout) findViewById(R.id.describe);
        mGosleepDescribe = (TextView) findViewById(R.id.gosleep_describe);
        mWakeupDescribe = (TextView) findViewById(R.id.wakeup_describe);
        mBarchart = (RelativeLayout) findViewById(R.id.layout_sleep_barchart);
        sleepTimeHourTV = (TextView) findViewById(R.id.sleep_time_hour);
        sleepTimeMinTV = (TextView) findViewById(R.id.sleep_time_minute);
        dSleepHourTV = (TextView) findViewById(R.id.deep_sleep_time_hour);
        dSleepMinTV = (TextView) findViewById(R.id.deep_sleep_time_minute);
        lSleepHourTV = (TextView) findViewById(R.id.light_sleep_time_hour);
        lSleepMinTV = (TextView) findViewById(R.id.light_sleep_time_minute);
        fallSubSleepHourTV = (TextView) findViewById(R.id.gosleep_time_hour);
        fallSubSleepMinTV = (TextView) findViewById(R.id.gosleep_time_min);
        awakeSubSleepHourTV = (TextView) findViewById(R.id.wakeup_time_hour);
        awakeSubSleepMinTV = (TextView) findViewById(R.id.wakeup_time_min);
        subSleepTypeTV = (TextView) findViewById(R.id.subSleepType_tv);
        subSleepSHourTV = (TextView) findViewById(R.id.subSleepSHour_tv);
        subSleepSMinTV = (TextView) findViewById(R.id.subSleepSMin_tv);
        subSleepEHourTV = (TextView) findViewById(R.id.subSleepEHour_tv);
        subSleepEMinTV = (TextView) findViewById(R.id.subSleepEMin_tv);
        subSleepTypeLL = (LinearLayout) findViewById(R.id.subSleepType_lv);
        subSleepSLL = (LinearLayout) findViewById(R.id.subSleepS_lv);
        subSleepELL = (LinearLayout) findViewById(R.id.subSleepE_lv);

    }

    /**
     * Reads the night's sleep items and fills every label and the histogram from them. All work
     * sits inside the null check, so a null query result leaves the views as the layout defines
     * them.
     */
    private void initData() {
        subSleepDataList = new ArrayList<MiHistogramSleepData>();
        subSleepItemList = new ArrayList<SleepItem>();
        sportSleepItemList = new ArrayList<SportSleepItem>();
        // The empty list from the line above is replaced by the query result, which may be null.
        sportSleepItemList = DataBaseUtil.getSleepItem(mContext,
                MainService.getSleepPreDate(), MainService.getSleepTodayDate());
        if (sportSleepItemList != null) {
            Log.i("hph555", "sportSleepItemList size=" + sportSleepItemList.size());
            // The first item's start and the last item's end are taken as the night's bounds, so
            // the order the query returns the items in decides the fall-asleep and wake-up times
            // shown.
            String allsleepTimeStart = sportSleepItemList.get(0).getStartT();
            String allSleepTimewakeTimeEnd = sportSleepItemList
                    .get(sportSleepItemList.size() - 1).getEndT();
            for (int j = 0; j < sportSleepItemList.size(); j++) {
                Log.i("chenxin", "start time" + j + ":"
                        + sportSleepItemList.get(j).getStartT());
                Log.i("chenxin", "end time" + j + ":"
                        + sportSleepItemList.get(j).getEndT());
            }
            Log.i("hph555", "allsleepTimeStart =" + allsleepTimeStart);
            Log.i("hph555", "allSleepTimewakeTimeEnd =" + allSleepTimewakeTimeEnd);
            int sleepTime = 0;
            int dSleepTime = 0;
            int lSleepTime = 0;
            for (int i = 0; i < sportSleepItemList.size(); i++) {
                String startTime = sportSleepItemList.get(i).getStartT();
                String endTime = sportSleepItemList.get(i).getEndT();
                String turnData = sportSleepItemList.get(i).getTurnData();
                // The totals are in seconds, as the later division by 3600 shows. The light-sleep
                // total is summed from getWSleepT.
                sleepTime = sleepTime + sportSleepItemList.get(i).getSleepT();
                dSleepTime = dSleepTime + sportSleepItemList.get(i).getDSleepT();
                lSleepTime = lSleepTime + sportSleepItemList.get(i).getWSleepT();
                Calendar startCal = SleepTools
                        .getCalendar(Long.parseLong(sportSleepItemList.get(i)
                                .getStartT()));
                Calendar endCal = SleepTools
                        .getCalendar(Long.parseLong(sportSleepItemList.get(i)
                                .getEndT()));
                // Start clock time as minutes after midnight, e.g. 23:40 gives 23*60+40 = 1420.
                // All block offsets for this item are added to it, so they can run past 1440.
                int subSleepS = startCal.get(Calendar.HOUR_OF_DAY) * 60 + startCal.get(Calendar.MINUTE);
                Log.i("hph555", "sleepTime =" + sleepTime);
                Log.i("hph555", "dSleepTime =" + dSleepTime);
                Log.i("hph555", "lSleepTime =" + lSleepTime);
                Log.i("hph555", "startCal =" + startCal);
                Log.i("hph555", "endCal =" + endCal);
                Log.i("hph555", "subSleepS =" + subSleepS);
                Log.i("hph555", "turnData =" + turnData);
                if (turnData.endsWith("0"))
                    ;
                {
                    // Length of the item in milliseconds, from the two calendars built from its
                    // numeric start and end strings.
                    long subTime = endCal.getTimeInMillis()
                            - startCal.getTimeInMillis();
                    Log.i("chenxin", "subTime:endtime:"+endCal.getTimeInMillis()+" starttime:"+startCal.getTimeInMillis());

                    // Algorithm type 0 uses 30-minute blocks (1800 s) and type 4 uses 12-minute
                    // blocks (720 s). Any other type adds no segments for the item, though its
                    // totals are still counted.
                    if (Tools.getSleepAlgorithmType() == 0) {
                        // Whole blocks and the minutes left over. For example, 2 h 45 min =
                        // 9,900,000 ms gives 9900/1800 = 5 blocks and 165 % 30 = 15 leftover
                        // minutes.
                        int blocks = (int) subTime / 1000 / 1800;
                        int leftoverMinutes = (int) (subTime / 1000 / 60) % 30;
                        // SleepTools.getData turns the turn data into one count per block. A null
                        // result adds nothing for this item.
                        List<Integer> turnArray = SleepTools.getData(turnData, blocks);
                        if (turnArray != null) {
                            Log.i("hph555", "turnArray =" + turnArray);
                            for (int turnI = 0; turnI < turnArray.size(); turnI++) {
                                // A block with no more turns than the deep-sleep limit is deep
                                // (type 1); any other block is light (type 0).
                                if (turnArray.get(turnI) <= SleepTools.DEEP_SLEEP_MAX_TURNS) {
                                    subSleepItem.setmType(1);
                                    isDeepSleep = true;
                                } else {
                                    subSleepItem.setmType(0);
                                    isDeepSleep = false;
                                }
                                // Leftover minutes go only onto the last block, so the segments
                                // cover the whole item. Continuing the example with start 1420,
                                // block 4 ends at 4*30+30+1420+15 = 1585 instead of 1570.
                                if (turnI == turnArray.size() - 1 && leftoverMinutes > 0) {
                                    Log.i("chenxin", "uncacuEndTime:"+leftoverMinutes);
                                    subSleepItem.setmEndT(Integer.toString(turnI * 30 + 30 + subSleepS + leftoverMinutes));
                                } else {
                                    subSleepItem.setmEndT(Integer.toString(turnI * 30 + 30 + subSleepS));
                                }
                                subSleepItem.setmStartT(turnI * 30 + subSleepS + "");
                                subSleepItemList.add(subSleepItem);
                                Log.i("hph555", "getmStartT =" + subSleepItem.getmStartT());
                                Log.i("hph555", "getmEndT =" + subSleepItem.getmEndT());
                                // Same type and the last segment ends exactly where this block
                                // starts: the last segment is stretched to this block's end
                                // instead of adding a new one.
                                if (subSleepDataList.size() >= 1 && subSleepDataList.get(subSleepDataList.size() - 1).getSleepType() == isDeepSleep &&
                                        subSleepDataList.get(subSleepDataList.size() - 1).getEndTime() == Integer.valueOf(subSleepItem.getmStartT())) {
                                    Log.i("yuanZZ", "same");
                                    subSleepDataList.get(subSleepDataList.size() - 1).setEndTime(Integer.valueOf(subSleepItem.getmEndT())
                                    );
                                } else if (subSleepDataList.size() >= 1 && subSleepDataList.get(subSleepDataList.size() - 1).getSleepType() != isDeepSleep) {
                                    MiHistogramSleepData item = subSleepDataList.get(subSleepDataList.size() - 1);
                                    int duration = item.getEndTime() - item.getStartTime();
                                    Log.i("yuanZZ", "no same：" + duration);
                                    if (duration >= 60) {
                                        // Split a long previous segment by inserting a short segment of the opposite type
                                        Random random = new Random(duration + i);
                                        int salTime = random.nextInt(10) + 10;
                                        // The insert point lies between 10 and duration-salTime-6
                                        // minutes into the old segment. Worked example: duration
                                        // 90, salTime 12, subSleep 30 on a segment s..e gives
                                        // s..s+30 old type, s+30..s+42 opposite type, s+42..e+12
                                        // old type, then the new block from its start+12 to its
                                        // end.
                                        int subSleep = random.nextInt(duration - salTime - 15) + 5 + 5;
                                        subSleepDataList.add(new MiHistogramSleepData
                                                (item.getStartTime(), item.getStartTime() + subSleep, item.getSleepType()));
                                        subSleepDataList.add(new MiHistogramSleepData(item.getStartTime() + subSleep, item.getStartTime() + subSleep + salTime, !item.getSleepType()));
                                        subSleepDataList.add(new MiHistogramSleepData(item.getStartTime() + subSleep + salTime, item.getEndTime() + salTime, item.getSleepType()));
                                        // The original segment is removed after its three
                                        // replacements are added, so the list keeps one copy of
                                        // the time range, now pushed later by salTime.
                                        subSleepDataList.remove(item);
                                        subSleepDataList.add(new MiHistogramSleepData(Integer.valueOf(subSleepItem.getmStartT()) + salTime, Integer.valueOf(subSleepItem.getmEndT()), isDeepSleep));
                                    } else {
                                        subSleepDataList.add(new MiHistogramSleepData(Integer
                                                .valueOf(subSleepItem.getmStartT()), Integer
                                                .valueOf(subSleepItem.getmEndT()), isDeepSleep));
                                    }
                                } else {
                                    // Reached when the list is empty, or when the type matches but
                                    // the last segment does not end where this block starts; the
                                    // block is added as its own segment.
                                    subSleepDataList.add(new MiHistogramSleepData(Integer
                                            .valueOf(subSleepItem.getmStartT()), Integer
                                            .valueOf(subSleepItem.getmEndT()), isDeepSleep));
                                }
                            }
                        }

                    } else if (Tools.getSleepAlgorithmType() == 4) {
                        // Same steps as the 30-minute branch with 12-minute blocks. For example,
                        // exactly 2 h = 7,200,000 ms gives 10 blocks and 0 leftover minutes, so
                        // the last block ends at 9*12+12 = 120 minutes after the start.
                        int blocks = (int) subTime / 1000 / 720;
                        int leftoverMinutes = (int) (subTime / 1000 / 60) % 12;
                        List<Integer> turnArray = SleepTools.getData(turnData, blocks);
                        if (turnArray != null) {
                            Log.i("hph555", "turnArray =" + turnArray);
                            for (int turnI = 0; turnI < turnArray.size(); turnI++) {
                                // Deep or light is decided by the same turn limit as in the
                                // 30-minute branch.
                                if (turnArray.get(turnI) <= SleepTools.DEEP_SLEEP_MAX_TURNS) {
                                    subSleepItem.setmType(1);
                                    isDeepSleep = true;
                                } else {
                                    subSleepItem.setmType(0);
                                    isDeepSleep = false;
                                }
                                // Leftover minutes (0 to 11 here) extend only the last block.
                                if (turnI == turnArray.size() - 1 && leftoverMinutes > 0) {
                                    Log.i("chenxin", "uncacuEndTime:"+leftoverMinutes);
                                    subSleepItem.setmEndT(Integer.toString(turnI * 12 + 12 + subSleepS + leftoverMinutes));
                                } else {
                                    subSleepItem.setmEndT(Integer.toString(turnI * 12 + 12 + subSleepS));
                                }
                                subSleepItem.setmStartT(turnI * 12 + subSleepS + "");

                                subSleepItemList.add(subSleepItem);
                                Log.i("hph555", "getmStartT =" + subSleepItem.getmStartT());
                                Log.i("hph555", "getmEndT =" + subSleepItem.getmEndT());
                                // Merge rules match the 30-minute branch: extend when same type
                                // and contiguous, split when the type changes after a segment of
                                // an hour or more, otherwise append.
                                if (subSleepDataList.size() >= 1 && subSleepDataList.get(subSleepDataList.size() - 1).getSleepType() == isDeepSleep &&
                                        subSleepDataList.get(subSleepDataList.size() - 1).getEndTime() == Integer.valueOf(subSleepItem.getmStartT())) {
                                    Log.i("yuanZZ", "same");
                                    subSleepDataList.get(subSleepDataList.size() - 1).setEndTime(Integer.valueOf(subSleepItem.getmEndT())
                                    );
                                } else if (subSleepDataList.size() >= 1 && subSleepDataList.get(subSleepDataList.size() - 1).getSleepType() != isDeepSleep) {
                                    MiHistogramSleepData item = subSleepDataList.get(subSleepDataList.size() - 1);
                                    int duration = item.getEndTime() - item.getStartTime();
                                    Log.i("yuanZZ", "no same：" + duration);
                                    if (duration >= 60) {
                                        // Split a long previous segment by inserting a short segment of the opposite type
                                        Random random = new Random(duration + i);
                                        int salTime = random.nextInt(10) + 10;
                                        int subSleep = random.nextInt(duration - salTime - 15) + 5 + 5;
                                        subSleepDataList.add(new MiHistogramSleepData
                                                (item.getStartTime(), item.getStartTime() + subSleep, item.getSleepType()));
                                        subSleepDataList.add(new MiHistogramSleepData(item.getStartTime() + subSleep, item.getStartTime() + subSleep + salTime, !item.getSleepType()));
                                        subSleepDataList.add(new MiHistogramSleepData(item.getStartTime() + subSleep + salTime, item.getEndTime() + salTime, item.getSleepType()));
                                        subSleepDataList.remove(item);
                                        subSleepDataList.add(new MiHistogramSleepData(Integer.valueOf(subSleepItem.getmStartT()) + salTime, Integer.valueOf(subSleepItem.getmEndT()),
                                                isDeepSleep));
                                    } else {
                                        subSleepDataList.add(new MiHistogramSleepData
                                                (Integer.valueOf(subSleepItem.getmStartT()),
                                                        Integer.valueOf(subSleepItem.getmEndT()),
                                                        isDeepSleep));
                                    }
                                } else {
                                    subSleepDataList.add(new MiHistogramSleepData
                                            (Integer.valueOf(subSleepItem.getmStartT()),
                                                    Integer.valueOf(subSleepItem.getmEndT()),
                                                    isDeepSleep));
                                }
                            }


                        }

                    }

                }

            }
            // Seconds to hours and minutes, e.g. 27,000 s gives 27000/3600 = 7 h and 27000 % 3600
            // / 60 = 30 min. Leftover seconds are dropped.
            int sleepH = sleepTime / 3600;
            int sleepM = sleepTime % 3600 / 60;
            int dSleepH = dSleepTime / 3600;
            int dSleepM = dSleepTime % 3600 / 60;
            int lSleepH = lSleepTime / 3600;
            int lSleepM = lSleepTime % 3600 / 60;

            sleepTimeHourTV.setText(sleepH + "");
            sleepTimeMinTV.setText(sleepM + "");
            dSleepHourTV.setText(dSleepH + "");
            dSleepMinTV.setText(dSleepM + "");
            lSleepHourTV.setText(lSleepH + "");
            lSleepMinTV.setText(lSleepM + "");
            String asleepTime = allsleepTimeStart;
            String awakeTime = allSleepTimewakeTimeEnd;
            Log.i("chenxin", "asleepTime=" + asleepTime);
            Log.i("chenxin,", "awakeTime" + awakeTime);
            // "0" marks a missing time; when either bound is "0" the fall-asleep and wake-up
            // labels keep their layout text.
            if (!asleepTime.equals("0") && !awakeTime.equals("0")) {
                // Hour and minute are cut by position. For a 14-character value, the hour is
                // characters 8–9 and the minute 10–11, and the last two characters are dropped.
                String fallAsleepHour = asleepTime.substring(8,
                        asleepTime.length() - 4);
                String fallAsleepMin = asleepTime.substring(10,
                        asleepTime.length() - 2);
                String awakeHour = awakeTime.substring(8,
                        awakeTime.length() - 4);
                String awakeMin = awakeTime.substring(10, awakeTime.length() - 2);

                mGosleepDescribe.setText(fallAsleepHour + ":" + fallAsleepMin);
                mWakeupDescribe.setText(awakeHour + ":" + awakeMin);
            }

            // The view receives the finished segment list once; the listener then reports the
            // segment under the user's touch.
            subSleepView.setSleepData(subSleepDataList);
            subSleepView
                    .setSleepListener(new MiHistogramSleepView.SleepListener() {
                        @Override
                        public void getData(MiHistogramSleepData data) {
                            // The three detail rows become visible only while a segment is being
                            // touched.
                            subSleepTypeLL.setVisibility(View.VISIBLE);
                            subSleepSLL.setVisibility(View.VISIBLE);
                            subSleepELL.setVisibility(View.VISIBLE);
                            if (data.getSleepType()) {
                                subSleepTypeTV.setText(R.string.deep_sleep);
                            } else {
                                subSleepTypeTV.setText(R.string.light_sleep);
                            }
                            Log.i("hph666", "startTime=" + data.getStartTime());
                            Log.i("hph666", "endTime=" + data.getEndTime());
                            // Segment bounds are minute offsets, so hour and minute come from
                            // division and remainder, e.g. 1585 gives hour 26 and minute 25.
                            int startH = data.getStartTime() / 60;
                            int startM = data.getStartTime() % 60;
                            int endH = data.getEndTime() / 60;
                            int endM = data.getEndTime() % 60;
                            DecimalFormat decimalFormat = new DecimalFormat(
                                    "00");
                            decimalFormat.format(startM);
                            decimalFormat.format(endM);
                            Log.i("hph555", "endTimeH=" + endH);
                            // Hours at or past midnight are wrapped once, so 26 shows as 2 and the
                            // example reads 2:25. An offset of 48 hours or more would still show
                            // 24 or above.
                            if (startH >= 24) {
                                startH = startH - 24;
                            }
                            if (endH >= 24) {
                                endH = endH - 24;
                            }
                            subSleepSHourTV.setText(startH + "");
                            subSleepEHourTV.setText(endH + "");
                            // Minutes are padded by hand to two digits, e.g. 5 shows as "05".
                            if (startM < 10) {
                                subSleepSMinTV.setText("0" + startM);
                            } else {
                                subSleepSMinTV.setText(startM + "");
                            }
                            if (endM < 10) {
                                subSleepEMinTV.setText("0" + endM);
                            } else {
                                subSleepEMinTV.setText(endM + "");
                            }
                            Log.i("hph333", "data.getStartTime()="
                                    + data.getStartTime());
                            Log.i("hph333", "data.getEndTime()="
                                    + data.getEndTime());

                        }

                        @Override
                        public void onTouchUp() {
                            // INVISIBLE keeps the rows' space in the layout, so nothing around
                            // them moves when they are hidden.
                            subSleepTypeLL.setVisibility(View.INVISIBLE);
                            subSleepSLL.setVisibility(View.INVISIBLE);
                            subSleepELL.setVisibility(View.INVISIBLE);

                        }
                    });

        }

    }

    @Override
    protected void onResume() {
        // The lifecycle hooks only forward to Activity and keep no extra state.
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // For the sleep_sign view this opens SportsToDaySectionActivity and finishes this one, so
        // Back does not return here. Any other clicked view does nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.sleep_sign:
                intent.setClass(this, SportsToDaySectionActivity.class);
                startActivity(intent);
                finish();
                break;

        }
    }
}
