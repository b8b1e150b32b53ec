/*
 * Shows a bar chart of daily sport records (steps, distance and calories), plus text figures for
 * whichever column the user selects. onCreate binds the views first and then loads the data,
 * because initData feeds the chart that initView looks up. Records come from the database for the
 * range from the service's start date to today, and each becomes one chart entry. The chart
 * reports a selection through a listener that rewrites nine text fields. onClick steps through
 * day, week and month modes held in the choose field, switching the visible layout, the title and
 * the chart type together.
 */
package com.ixvirex.chuanyin.sports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.sleep.SleepDayDetailActivity;
import com.ixvirex.chuanyin.view.MyActionBar;
import com.lemon.cx.micolumnar.MiColumnarData;
import com.lemon.cx.micolumnar.MiColumnarView;
import com.lemon.cx.micolumnar.OnColumnarChangeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SportsDayDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Chart type codes passed to MiColumnarView.setColumnarType; each one is one less than the
     * matching CHOOSE_ value.
     */
    public static final int TYPE_DAY = 0;
    public static final int TYPE_WEEK = 1;
    public static final int TYPE_MONTH = 2;

    /**
     * Divisors for the averages shown on selection: DATE_DAY for the month figures and DATE_WEEK
     * for the week figures.
     */
    private final static int DATE_DAY = 30;
    private final static int DATE_WEEK = 7;
    private final static int DATE_MONTH = 2;
    /**
     * Values held in choose; plus and minus only move it by one between CHOOSE_DAY and
     * CHOOSE_MONTH.
     */
    private static final int CHOOSE_DAY = 1;
    private static final int CHOOSE_WEEK = 2;
    private static final int CHOOSE_MONTH = 3;

    private int mHeight = 175;
    private float mWeight = 65;
    private MiColumnarView mView;
    private MyActionBar actionbar;
    private TextView mTodayMile, mWeekAverageMile, mMonthAverageMile, mWholedayStep, mWeekAverageStep, mMonthAverageStep,mWholedayCal, mWeekAverageCal, mMonthAverageCal;
    private Context mContext = RunningApp.getInstance().getApplicationContext();
    /**
     * Starts in day mode, matching the day layout and TYPE_DAY.
     */
    private int choose = CHOOSE_DAY;
    private RelativeLayout mToday, mWeek, mMonth;
    private ArrayList<MiColumnarData> mDataList;
	private List<SportSleepItem> sportList;
	private int[] stepAry;
	private int[] caloriesAry;
	private float[] kilometerAry;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.sports_day_detail_activity);
        // Must run before initData, which dereferences mView and the text fields that initView
        // assigns.
        initView();
        initData();
	}

    private void initView() {
        mToday = (RelativeLayout) findViewById(R.id.layout_today);
        mWeek = (RelativeLayout) findViewById(R.id.layout_week);
        mMonth = (RelativeLayout) findViewById(R.id.layout_month);

        actionbar = (MyActionBar) findViewById(R.id.actionbar);
        // The action bar's right button shares through Tools.shareMsg, passing the named image
        // file.
        actionbar.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.shareMsg(SportsDayDetailActivity.this , "T-Band_share.jpg" , 60 , 48 );
            }
        });
        mView =  (MiColumnarView)findViewById(R.id.mview);

        mTodayMile = (TextView) findViewById(R.id.sports_today_mileage);
        mWholedayStep = (TextView) findViewById(R.id.sports_wholeday_steps);
        mWholedayCal = (TextView) findViewById(R.id.sports_wholeday_calories);
        mWeekAverageMile = (TextView) findViewById(R.id.sports_average_mileage);
        mWeekAverageStep= (TextView) findViewById(R.id.sports_average_steps);
        mWeekAverageCal = (TextView) findViewById(R.id.sports_average_calories);
        mMonthAverageMile = (TextView) findViewById(R.id.sports_m_average_mileage);
        mMonthAverageStep = (TextView) findViewById(R.id.sports_m_average_steps);
        mMonthAverageCal = (TextView) findViewById(R.id.sports_m_average_calories);
    }

    /**
     * Builds the chart entries from stored records and installs the selection listener; entries
     * keep the order the query returned.
     */
    private void initData() {
    	Long currentDate = System.currentTimeMillis();
       	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
       	Date d1 = new Date(currentDate);
       	format.format(d1);
		mDataList = new ArrayList<MiColumnarData>();
		sportList = DataBaseUtil.querySportSleepData(this , MainService.startDate, MainService.getTodayDate());
		// A null result leaves mDataList empty, and the chart still receives that empty list.
		if (sportList != null) {
			for (int i = 0; i < sportList.size(); i++) {
				String dateStr = sportList.get(i).getDate();
				Log.i("hph111" , "dateStr222="+dateStr);
				// Each record's date must be in yyyy-MM-dd form. A record whose date fails to
				// parse has its stack trace printed and is left out, so the chart can have fewer
				// entries than the query returned.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date;
				try {
					date = sdf.parse(dateStr);
					Calendar calendar=Calendar.getInstance();
					calendar.setTime(date);
					Log.i("hph111" , "dateStr333="+calendar.getTime().toString());
					int step = sportList.get(i).getStep();
					float kilometer = sportList.get(i).getKilometer();
					int calories = sportList.get(i).getCalories();
					// One entry per parsed record, carrying its date as a Calendar plus its step,
					// kilometre and calorie totals.
					mDataList.add(new MiColumnarData(calendar, step, kilometer, calories));
				} catch (ParseException e) {
					e.printStackTrace();
				}				
			}
		}

		mView.setData(mDataList);
        mView.setBackgroundColor(getResources().getColor(R.color.sports_circle_bg));
        // Called by the chart when the selected column changes; the same entry feeds the day, week
        // and month rows of text.
        mView.setListener(new OnColumnarChangeListener() {
            @Override
            public void onChange(MiColumnarData data) {
            	mWholedayStep.setText("" + data.getStep());
            	mTodayMile.setText("" + (data.getKilometer()));
                mWholedayCal.setText("" + data.getCalories());
                // Week and month figures divide the selected column's own totals by 7 and 30; for
                // example, 70 steps shows 10 as the week average.
                mWeekAverageMile.setText(""+ (data.getKilometer()/DATE_WEEK));
                mWeekAverageStep.setText(""+ (data.getStep()/DATE_WEEK));
                mWeekAverageCal.setText("" + (data.getCalories()/DATE_WEEK));
                mMonthAverageMile.setText(""+(data.getKilometer()/DATE_DAY));
                mMonthAverageStep.setText(""+(data.getStep()/DATE_DAY));
                mMonthAverageCal.setText("" + (data.getCalories()/DATE_DAY));
        		Log.i("hph" , "data.getKilometer()="+data.getKilometer());
        		Log.i("hph" , "data.data.getStep()()="+data.getStep());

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

	/**
	 * Handles the minus, plus and sport sign ids; any other id has no effect. The Intent is only
	 * used by the sport sign case.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
	    switch (v.getId()) { 
		    case R.id.minus:
		        {
		        	// Minus moves month to week and week to day; at day it does nothing, so the
		        	// mode never drops below CHOOSE_DAY.
		        	switch (choose) {
				        case CHOOSE_DAY:
				        	break;
				        case CHOOSE_WEEK:
		                    choose--;
		                    // Layout visibility, title and chart type change together, so the
		                    // visible summary matches the chart's mode.
		                    mToday.setVisibility(View.VISIBLE);
		                    mWeek.setVisibility(View.INVISIBLE);
		                    mMonth.setVisibility(View.INVISIBLE);
		                    actionbar.setTitle(getResources().getString(R.string.today_sports_info));
		                    mView.setColumnarType(TYPE_DAY);
				        	break;
				        case CHOOSE_MONTH:
		                    choose--;
		                    mWeek.setVisibility(View.VISIBLE);
		                    mToday.setVisibility(View.INVISIBLE);
		                    mMonth.setVisibility(View.INVISIBLE);
		                    actionbar.setTitle(getResources().getString(R.string.week_sports_info));
		                    mView.setColumnarType(TYPE_WEEK);
				        	break;
				        // Reached only when choose is outside 1 to 3; it resets to day mode
				        // without changing any view.
				        default:
				        	choose = CHOOSE_DAY;
				        	break;
		        	}
		        }
		        break;
		    case R.id.plus:
		        {
		        	// Plus moves day to week and week to month; at month it does nothing, so the
		        	// mode never passes CHOOSE_MONTH.
		        	switch (choose) {
				        case CHOOSE_DAY:
		                    choose++;
		                    mWeek.setVisibility(View.VISIBLE);
		                    mToday.setVisibility(View.INVISIBLE);
		                    mMonth.setVisibility(View.INVISIBLE);
		                    actionbar.setTitle(getResources().getString(R.string.week_sports_info));
		                    mView.setColumnarType(TYPE_WEEK);
				        	break;
				        case CHOOSE_WEEK:
		                    choose++;
		                    mMonth.setVisibility(View.VISIBLE);
		                    mToday.setVisibility(View.INVISIBLE);
		                    mWeek.setVisibility(View.INVISIBLE);
		                    actionbar.setTitle(getResources().getString(R.string.month_sports_info));
		                    mView.setColumnarType(TYPE_MONTH);
				        	break;
				        case CHOOSE_MONTH:			        	
				        	break;
				        default:
				        	choose = CHOOSE_DAY;
				        	break;
		        	}
		        }
		        break;
		    case R.id.sport_sign:
		    	{
		    		// Opens the sleep detail screen and finishes this one, so this screen is not
		    		// left on the back stack.
		    		intent.setClass(SportsDayDetailActivity.this, SleepDayDetailActivity.class);
		    		startActivity(intent);
		    		finish();
		    		break;
		    	}
			default:
		        break;  
	    }  		
	} 
}
