/*
 * Shows today's totals and a histogram of the day's step segments. onCreate inflates the layout,
 * then initView looks up the child views, and only then does initData fill them, so that order
 * must hold because initData writes into fields that initView sets. initData reads the day's
 * totals from the sport/sleep query and the segment list for the current date. It turns each
 * segment's start and end strings into minutes since midnight and passes them to the histogram
 * view. The histogram's listener shows step, minute and distance figures for the touched bar and
 * hides them again when the touch ends.
 */
package com.ixvirex.chuanyin.sports;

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
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.PersonalConfig;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.sleep.SleepToDaySectionActivity;
import com.ixvirex.chuanyin.view.MyActionBar;
import com.ixvirex.chuanyin.view.MySportsColumnar;
import com.lemon.cx.histogra.MiHistogramSportData;
import com.lemon.cx.histogra.MiHistogramSportView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SportsToDaySectionActivity extends Activity implements View.OnClickListener {
    private TextView mWalkDuration;
    private TextView mWalkCal;
    private TextView mWalkMile;

    private TextView mRunningDuration;
    private TextView mRunningCal;
    private TextView mRunningMile;
    private List<SubStepsItem> mSubStepsList;
    private List<SportSleepItem> sportList;
    RelativeLayout pillars;
    private RelativeLayout mToday;
    private RelativeLayout mWeek;
    private RelativeLayout mMonth;

    private int mHeight = 175;
    private float mWeight = 65.0f;
    private Context mContext =  RunningApp.getInstance().getApplicationContext();

    private MySportsColumnar mBarchart;
    private ArrayList<MiHistogramSportData> subSportDataList;
    private MiHistogramSportView subSportView;
    private TextView subStepTV, subMinTV, subKilTV;
    private LinearLayout subStepLL, subMinLL, subKilLL;
    private TextView mTodayMile, mWholedayStep, mWholedayCal;
    /**
     * ActionBar
     */
    private MyActionBar actionbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sports_today_section_activity);

        initView();
        initData();
    }

    private void initView() {

        mToday = (RelativeLayout) findViewById(R.id.layout_today);
        mWeek = (RelativeLayout) findViewById(R.id.layout_week);
        mMonth = (RelativeLayout) findViewById(R.id.layout_month);
        subStepTV = (TextView) findViewById(R.id.subStep_tv);
        subMinTV = (TextView) findViewById(R.id.subSportTime_tv);
        subKilTV = (TextView) findViewById(R.id.subSportKil_tv);

        subStepLL = (LinearLayout) findViewById(R.id.subStep_lv);
        subMinLL = (LinearLayout) findViewById(R.id.subMin_lv);
        subKilLL = (LinearLayout) findViewById(R.id.subKil_lv);
        actionbar = (MyActionBar) findViewById(R.id.actionbar);
        // The right action-bar button passes this activity and a .jpg file name, with two fixed
        // numbers, to Tools.shareMsg.
        actionbar.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Tools.shareMsg(SportsToDaySectionActivity.this,"T-Band_share.jpg",60,48);
            }
        });

		subSportView = (MiHistogramSportView)findViewById(R.id.subSportView);
        mTodayMile = (TextView) findViewById(R.id.sports_today_mileage);
        mWholedayStep = (TextView) findViewById(R.id.sports_wholeday_steps);
        mWholedayCal = (TextView) findViewById(R.id.sports_wholeday_calories);
    }

    private void initData() {
        subSportDataList = new ArrayList<MiHistogramSportData>();
        // These two log lines let the two date sources be compared: segments are queried by
        // Tools.getCurrentDate, while totals use MainService.getTodayDate for both ends of the
        // range.
        Log.i("hph111", "subSport=" +  Tools.getCurrentDate());
        Log.i("hph111", "subSport=" +  MainService.getTodayDate());
        mSubStepsList = DataBaseUtil.querySubSportStepsForView(this,Tools.getCurrentDate());
        sportList = DataBaseUtil.querySportSleepData(this, MainService.getTodayDate(),MainService.getTodayDate());
        // The range starts and ends on the same day, so only the first row is read for the totals;
        // the sport percentage is read here but never displayed.
        if (sportList != null) {
            int step = sportList.get(0).getStep();
            float kilometer = sportList.get(0).getKilometer();
            int calories = sportList.get(0).getCalories();
            float sportSect =sportList.get(0).getSportPercent();
            mTodayMile.setText("" + kilometer);
            mWholedayStep.setText("" + step);
            mWholedayCal.setText("" + calories);
        }
        if (mSubStepsList != null) {
            for (int i = 0; i < mSubStepsList.size(); i++) {

                // A segment missing either time cannot be placed on the time axis, so it is left
                // out of the histogram.
                if (mSubStepsList.get(i).getStartTime() == null || mSubStepsList.get(i).getEndTime() == null) {
                    continue;
                }
                // Each time string is read as a two-digit hour followed by a two-digit minute. A
                // string shorter than four characters makes substring throw, and non-digit
                // characters make Integer.valueOf throw NumberFormatException.
                int startTimeH = Integer.valueOf(mSubStepsList.get(i).getStartTime().substring(0, 2));
                int startTimeM = Integer.valueOf(mSubStepsList.get(i).getStartTime().substring(2, 4));
                int endTimeH = Integer.valueOf(mSubStepsList.get(i).getEndTime().substring(0, 2));
                int endTimeM = Integer.valueOf(mSubStepsList.get(i).getEndTime().substring(2, 4));
                int step = mSubStepsList.get(i).getSteps();
                // Minutes since midnight: start "0930" gives 9*60+30 = 570 and end "1015" gives
                // 615.
                int startTime = (startTimeH * 60) + startTimeM;
                int endTime = (endTimeH * 60) + endTimeM;
                Log.i("hph111", "startTimeH=" + startTimeH);
                Log.i("hph111", "startTimeM=" + startTimeM);
                Log.i("hph111", "endTimeH=" + endTimeH);
                Log.i("hph111", "endTimeM=" + endTimeM);
                Log.i("hph111", "step=" + step);
                Log.i("hph111", "startTime=" + startTime);
                Log.i("hph111", "endTime=" + endTime);
                subSportDataList.add(new MiHistogramSportData(startTime, endTime, step));
            }
        }

        // The list is handed over even when it is empty, for example when no segments were found
        // or every one was skipped.
        subSportView.setSportData(subSportDataList);
        subSportView.setSportListener(new MiHistogramSportView.SportListener() {

            @Override
            public void getData(MiHistogramSportData data) {
                PersonalConfig personal = Tools.getPersonalConfig();
                // Distance comes from the touched bar's step count and the height in the stored
                // personal settings, and is then divided by 1000 into the kilometers value.
                int distance = Tools.calcDistance(data.getStep(),personal.getHeight());

                float kilometers = distance/1000f;
                DecimalFormat fnum = new DecimalFormat("#0.##");
                // Rounds to two decimals: 1234 gives 1.234f, then round(123.4) = 123, then 1.23.
                double result = Math.round(kilometers*100)/100.0;
                subStepLL.setVisibility(View.VISIBLE);
                subMinLL.setVisibility(View.VISIBLE);
                subKilLL.setVisibility(View.VISIBLE);
                subStepTV.setText("" + data.getStep());
                // Duration in minutes is end minus start, for example 615 - 570 = 45.
                subMinTV.setText("" + (data.getEndTime()-data.getStartTime()));
                subKilTV.setText("" + result);
            }

            @Override
            public void onTouchUp() {
                // INVISIBLE rather than GONE keeps the three panels' space, so the layout does not
                // shift between touches.
                subStepLL.setVisibility(View.INVISIBLE);
              subMinLL.setVisibility(View.INVISIBLE);
              subKilLL.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    protected void onResume() {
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
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.sport_sign:
                intent.setClass(this, SleepToDaySectionActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }

}
