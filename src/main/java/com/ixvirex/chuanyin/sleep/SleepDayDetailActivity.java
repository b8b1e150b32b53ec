/*
 * Loads sleep records for roughly the last 30 days from DataBaseUtil, merges rows that share a
 * date, and turns each merged row into one MiSleepColumnarData column for the MiSleepColumnarView
 * chart. When the chart reports a selected column through its change listener, the listener writes
 * hour and minute breakdowns into the day, week-average and month-average text views. The plus and
 * minus buttons move the shared choose field between day, week and month, and each move switches
 * the visible summary layout, the action bar title and the chart's columnar type. initView has to
 * run before initData, because initData and its listener use the views that initView finds.
 */
package com.ixvirex.chuanyin.sleep;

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
import com.ixvirex.chuanyin.sports.SportsDayDetailActivity;
import com.ixvirex.chuanyin.view.MyActionBar;
import com.lemon.cx.micolumnar.MiSleepColumnarData;
import com.lemon.cx.micolumnar.MiSleepColumnarView;
import com.lemon.cx.micolumnar.OnSleepColumnarChangeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepDayDetailActivity extends Activity implements View.OnClickListener {
	private final static int LIGHTSLEEP_HEIGHT = 4000;
	private final static int DEEPSLEEP_HEIGHT = 6000;
	/**
	 * The three CHOOSE values are consecutive, so onClick can step between them with choose++ and
	 * choose--.
	 */
	private final static int CHOOSE_DAY = 1;
	private final static int CHOOSE_WEEK = 2;
	private final static int CHOOSE_MONTH = 3;
	private RelativeLayout mBarchart,mToday,mWeek,mMonth;
	private TextView mSleepTimeHour,mSleepTimeMinute,mDeepsleepTimeHour,mDeepsleepTimeMinute,mLightsleepTimeHour,mLightsleepTimeMinute,
	 fallSleepHourTV,fallSleepMinTV,awakeSleepHourTV,awakeSleepMinTV;
	private TextView mWeekAverageSleepTimeHour,mWeekAverageSleepTimeMinute,mWeekAverageDeepsleepTimeHour,mWeekAverageDeepsleepTimeMinute,
					mWeekAverageLightsleepTimeHour,mWeekAverageLightsleepTimeMinute,mWeekAverageGosleepTime,mWeekAverageWakeupDurationTime;
	private TextView mMonthAverageSleepTimeHour,mMonthAverageSleepTimeMinute,mMonthAverageDeepsleepTimeHour,mMonthAverageDeepsleepTimeMinute,
					mMonthAverageLightsleepTimeHour,mMonthAverageLightsleepTimeMinute,mMonthAverageWakeupDurationTime;
	private MyActionBar actionbar;
	private TextView mGosleepDescribe,mWakeupDescribe, mGosleepTime,mWakeupTime,mWakeupDurationTime;
	private RelativeLayout mDescribe;
	private Context mContext = RunningApp.getInstance().getApplicationContext();
	private MiSleepColumnarView mView;
	private ArrayList<MiSleepColumnarData> mDataList;
	private List<SportSleepItem> sleepList;
	/**
	 * These values go to mView.setColumnarType; each one is one less than its matching CHOOSE
	 * value, but onClick names them directly rather than deriving them from choose.
	 */
	public static final int TYPE_DAY = 0;
	public static final int TYPE_WEEK = 1;
	public static final int TYPE_MONTH = 2;
    /**
     * This is the only state that the plus and minus branches of onClick share; it starts at day
     * and is never outside 1..3 after a click.
     */
    private int choose = CHOOSE_DAY;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_day_detail_activity);
		// This order is required: initData calls mView.setData and installs a listener that writes
		// into TextViews, so running it first would dereference null fields.
		initView();
		initData();
	}
	
	private void initView(){
		actionbar=(MyActionBar)findViewById(R.id.actionbar);
		actionbar.setOnRightButtonClickListener(new View.OnClickListener(){
			@Override public void onClick(View arg0) {
				// The right action bar button hands this activity to Tools.shareMsg with a fixed
				// image file name.
				Tools.shareMsg(SleepDayDetailActivity.this, "T-Band_share.jpg", 60, 48);
			}
		});
		mToday = (RelativeLayout)findViewById(R.id.layout_today);
		mWeek = (RelativeLayout)findViewById(R.id.layout_week);
		mMonth = (RelativeLayout)findViewById(R.id.layout_month);
		mView = (MiSleepColumnarView)findViewById(R.id.mview);
		mDescribe = (RelativeLayout)findViewById(R.id.describe);
		mGosleepDescribe = (TextView)findViewById(R.id.gosleep_describe);
		mWakeupDescribe = (TextView)findViewById(R.id.wakeup_describe);
		mBarchart = (RelativeLayout)findViewById(R.id.layout_sleep_barchart);
		mSleepTimeHour = (TextView)findViewById(R.id.sleep_time_hour);
		mSleepTimeMinute = (TextView)findViewById(R.id.sleep_time_minute);
		mDeepsleepTimeHour = (TextView)findViewById(R.id.deep_sleep_time_hour);
		mDeepsleepTimeMinute = (TextView)findViewById(R.id.deep_sleep_time_minute);
		mLightsleepTimeHour = (TextView)findViewById(R.id.light_sleep_time_hour);
		mLightsleepTimeMinute = (TextView)findViewById(R.id.light_sleep_time_minute);
		fallSleepHourTV = (TextView)findViewById(R.id.gosleep_time_hour);
		fallSleepMinTV = (TextView)findViewById(R.id.gosleep_time_min);
		awakeSleepHourTV = (TextView)findViewById(R.id.wakeup_time_hour);
		awakeSleepMinTV = (TextView)findViewById(R.id.wakeup_time_min);
		mWeekAverageSleepTimeHour = (TextView)findViewById(R.id.sleep_average_time_hour);
		mWeekAverageSleepTimeMinute = (TextView)findViewById(R.id.sleep_average_time_minute);
		mWeekAverageDeepsleepTimeHour = (TextView)findViewById(R.id.sleep_average_deepsleep_time_hour);
		mWeekAverageDeepsleepTimeMinute = (TextView)findViewById(R.id.sleep_average_deepsleep_time_minute);
		mWeekAverageLightsleepTimeHour = (TextView)findViewById(R.id.sleep_average_lightsleep_time_hour);
		mWeekAverageLightsleepTimeMinute = (TextView)findViewById(R.id.sleep_average_lightsleep_time_minute);
		mMonthAverageSleepTimeHour = (TextView)findViewById(R.id.sleep_m_average_time_hour);
		mMonthAverageSleepTimeMinute = (TextView)findViewById(R.id.sleep_m_average_time_minute);
		mMonthAverageDeepsleepTimeHour = (TextView)findViewById(R.id.sleep_m_average_deepsleep_time_hour);
		mMonthAverageDeepsleepTimeMinute = (TextView)findViewById(R.id.sleep_m_average_deepsleep_time_minute);
		mMonthAverageLightsleepTimeHour = (TextView)findViewById(R.id.sleep_m_average_lightsleep_time_hour);
		mMonthAverageLightsleepTimeMinute = (TextView)findViewById(R.id.sleep_m_average_lightsleep_time_minute);
	}
	
	/**
	 * Builds mDataList in three stages: query a date range, merge rows that fall on the same date,
	 * then convert each merged row into a chart column with start and end times in minutes since
	 * midnight.
	 */
	private void initData(){
		mDataList = new ArrayList<MiSleepColumnarData>();
		Long currentDate = System.currentTimeMillis();
		Calendar mCalendar = Calendar.getInstance();
        //获取当前时间的30天前提的时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date dt = new Date(currentDate.longValue()); 
        mCalendar.setTime(dt); 
        // The lower bound of the query is 30 calendar days before now, formatted as yyyyMMdd with
        // the fixed suffix 210000 appended.
        mCalendar.add(Calendar.DATE, -30); 
        dt = mCalendar.getTime(); 
        Log.i("hph111", "getSleep30Date="+dateFormat.format(dt)+"210000");
        Log.i("hph111", "getSleepTodayDate="+MainService.getSleepTodayDate());
		// The upper bound comes from MainService.getSleepTodayDate(), and the result may be null
		// or empty; both cases skip merging and leave the chart with an empty list.
		sleepList = DataBaseUtil.querySleepData(this, dateFormat.format(dt)+"210000", MainService.getSleepTodayDate());
		//合并同一天的睡眠数据
		List<SportSleepItem> sleepList_tmp = new ArrayList<SportSleepItem>();
		if(sleepList != null && sleepList.size()>0){
			// The first row, when it has a start time, is taken as is and becomes the merge target;
			// later rows are added onto this same object, so the entry inside sleepList changes too.
			if(sleepList.get(0).getStartT()!=null){
				sleepList_tmp.add(sleepList.get(0));
			}
			// A row is only compared with the last merged entry, so rows with the same date merge
			// only when they are adjacent in query order. For example, dates A, A, B give two
			// entries, but A, B, A give three. Rows with a null start time are dropped.
			for(int i = 1; i < sleepList.size(); i++){
				if(sleepList.get(i).getStartT()!=null){
				   // The isEmpty check matters when row 0 had no start time, because then there is
				   // no previous entry to compare with.
				   if(!sleepList_tmp.isEmpty() && sleepList.get(i).getDate().equals(sleepList_tmp.get(sleepList_tmp.size()-1).getDate())){
					   sleepList_tmp.get(sleepList_tmp.size()-1).setDate(sleepList.get(i).getDate());
					   sleepList_tmp.get(sleepList_tmp.size()-1).setSleepT(sleepList_tmp.get(sleepList_tmp.size()-1).getSleepT()+sleepList.get(i).getSleepT());
					   sleepList_tmp.get(sleepList_tmp.size()-1).setDSleepT(sleepList_tmp.get(sleepList_tmp.size()-1).getDSleepT()+sleepList.get(i).getDSleepT());
					   sleepList_tmp.get(sleepList_tmp.size()-1).setWSleepT(sleepList_tmp.get(sleepList_tmp.size()-1).getWSleepT()+sleepList.get(i).getWSleepT());
					   String StartT = "";
					   String EndT = "";
					   // Start and end strings are compared as numbers: the merged entry keeps the
					   // smaller start and the larger end. For example, starts of 100 and 90 keep
					   // 90. Long.valueOf throws NumberFormatException if an end time is null or
					   // not numeric.
					   if(Long.valueOf(sleepList.get(i).getStartT()) < Long.valueOf(sleepList_tmp.get(sleepList_tmp.size()-1).getStartT())){
						   StartT = sleepList.get(i).getStartT();
					   }else{
						   StartT = sleepList_tmp.get(sleepList_tmp.size()-1).getStartT();
					   }
					   if(Long.valueOf(sleepList.get(i).getEndT()) > Long.valueOf(sleepList_tmp.get(sleepList_tmp.size()-1).getEndT())){
						   EndT = sleepList.get(i).getEndT();
					   }else{
						   EndT = sleepList_tmp.get(sleepList_tmp.size()-1).getEndT();
					   }
					   sleepList_tmp.get(sleepList_tmp.size()-1).setStartT(StartT);
					   sleepList_tmp.get(sleepList_tmp.size()-1).setEndT(EndT);
				   }else{
					   sleepList_tmp.add(sleepList.get(i));
				   }
				}
			}
			
			for(int i = 0; i < sleepList_tmp.size(); i++){
				int sleepT = sleepList_tmp.get(i).getSleepT();
				int dSleepT = sleepList_tmp.get(i).getDSleepT();
				int wSleepT = sleepList_tmp.get(i).getWSleepT();
				String date = sleepList_tmp.get(i).getDate();
				String sleepST = sleepList_tmp.get(i).getStartT();
				String sleepET = sleepList_tmp.get(i).getEndT();
			    Calendar startCal = SleepTools.getCalendar(Long.parseLong(sleepST));
				Calendar endCal = SleepTools.getCalendar(Long.parseLong(sleepET));
				
				// Converts a time to minutes since midnight. For example, 23:15 gives 23*60+15 =
				// 1395. The listener later turns it back into 23 and 15 with /60 and %60.
				int startTime = startCal.get(Calendar.HOUR_OF_DAY)*60+startCal.get(Calendar.MINUTE);
				int endTime = endCal.get(Calendar.HOUR_OF_DAY)*60+endCal.get(Calendar.MINUTE);
				// If the date string fails to parse, mCalendar keeps its previous value: the
				// 30-days-ago calendar for the first entry, or the previous entry's date
				// otherwise. The column is still added with that date.
				try {
					dt = dateFormat.parse(date);
					mCalendar = Calendar.getInstance();
					mCalendar.setTime(dt); 
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Adds one column per merged entry, in merged order, all sharing no Calendar
				// instance except after a parse failure.
				mDataList.add(new MiSleepColumnarData(mCalendar, sleepT, dSleepT, wSleepT, startTime, endTime));
				Log.i("hph111", "sleepList_tmp.size()="+sleepList_tmp.size());
				Log.i("hph111", "sleepList_tmp getDate="+sleepList_tmp.get(i).getDate());
				Log.i("hph111", "sleepList_tmp getSleepT="+sleepList_tmp.get(i).getSleepT());
				Log.i("hph111", "sleepList_tmp getDSleepT="+sleepList_tmp.get(i).getDSleepT());
				Log.i("hph111", "sleepList_tmp getWSleepT="+sleepList_tmp.get(i).getWSleepT());
				Log.i("hph111", "sleepList_tmp getStartT="+sleepList_tmp.get(i).getStartT());
				Log.i("hph111", "sleepList_tmp getEndT="+sleepList_tmp.get(i).getEndT());
			}
		}

		for(MiSleepColumnarData tmp : mDataList){
			Log.i("hph111", "tmp date()="+tmp.getDate());
		}
		// Sets the data only after the list is fully built; the chart receives the same list
		// object that initData filled.
		mView.setData(mDataList);
		mView.setBackgroundColor(getResources().getColor(R.color.sleep_circle_bg));
		mView.setListener(new OnSleepColumnarChangeListener() {
				public void onChange(MiSleepColumnarData columnarData) {
					// Totals are treated as seconds. For example, 27000 gives 27000/3600 = 7 hours
					// and 27000%3600/60 = 30 minutes, and the remaining seconds are truncated.
					mSleepTimeHour.setText(columnarData.getSleeptime()/3600+"");
					mSleepTimeMinute.setText(columnarData.getSleeptime()%3600/60+"");
					mDeepsleepTimeHour.setText(columnarData.getdSleeptime()/3600+"");
					mDeepsleepTimeMinute.setText(columnarData.getdSleeptime()%3600/60+"");
					mLightsleepTimeHour.setText(columnarData.getlSleeptime()/3600+"");
					mLightsleepTimeMinute.setText(columnarData.getlSleeptime()%3600/60+"");
					// The start and end times are in minutes since midnight, so /60 gives the hour
					// and %60 gives the minute, with no zero padding.
					fallSleepHourTV.setText(columnarData.getStartTime()/60+"");
					fallSleepMinTV.setText(columnarData.getStartTime()%60+"");
					awakeSleepHourTV.setText(columnarData.getEndTime()/60+"");
					awakeSleepMinTV.setText(columnarData.getEndTime()%60+"");
					// Week averages divide the selected column's totals by a fixed 7 before
					// splitting into hours and minutes. For example, 189000/7 = 27000 gives 7 h 30
					// min. Integer division truncates at each step.
					mWeekAverageSleepTimeHour.setText(columnarData.getSleeptime()/7/3600+"");
					mWeekAverageSleepTimeMinute.setText(columnarData.getSleeptime()/7%3600/60+"");
					mWeekAverageDeepsleepTimeHour.setText(columnarData.getdSleeptime()/7/3600+"");
					mWeekAverageDeepsleepTimeMinute.setText(columnarData.getdSleeptime()/7%3600/60+"");
					mWeekAverageLightsleepTimeHour.setText(columnarData.getlSleeptime()/7/3600+"");
					mWeekAverageLightsleepTimeMinute.setText(columnarData.getlSleeptime()/7%3600/60+"");
					// Month averages use the same steps with a fixed divisor of 30.
					mMonthAverageSleepTimeHour.setText(columnarData.getSleeptime()/30/3600+"");
					mMonthAverageSleepTimeMinute.setText(columnarData.getSleeptime()/30%3600/60+"");
					mMonthAverageDeepsleepTimeHour.setText(columnarData.getdSleeptime()/30/3600+"");
					mMonthAverageDeepsleepTimeMinute.setText(columnarData.getdSleeptime()/30%3600/60+"");
					mMonthAverageLightsleepTimeHour.setText(columnarData.getlSleeptime()/30/3600+"");
					mMonthAverageLightsleepTimeMinute.setText(columnarData.getlSleeptime()/30%3600/60+"");
					Log.i("hph111", "data.getSleeptime()="+columnarData.getSleeptime());
					Log.i("hph111", "data.getdSleeptime()()="+columnarData.getdSleeptime());
					Log.i("hph111", "data.getlSleeptime()="+columnarData.getlSleeptime());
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
	 * Handles three view ids: sleep_sign switches screens, and minus and plus step choose down or
	 * up by one level.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.sleep_sign:
				intent.setClass(this, SportsDayDetailActivity.class);
			    startActivity(intent);
			    // Finishing after starting SportsDayDetailActivity removes this screen from the
			    // back stack, so Back does not return here.
			    finish();
				break;
			case R.id.minus:
				// At CHOOSE_DAY, minus does nothing. Any unexpected value resets choose to day
				// without updating the views.
				switch (choose) {
				case CHOOSE_WEEK:
					choose--;
					// Each branch makes exactly one summary layout VISIBLE and hides the other two
					// with INVISIBLE, which keeps their layout space. The title and chart type
					// change together with it.
					mToday.setVisibility(View.VISIBLE);
					mWeek.setVisibility(View.INVISIBLE);
					mMonth.setVisibility(View.INVISIBLE);
					actionbar.setTitle(getResources().getString(R.string.sleep_detect_title));
					mView.setColumnarType(TYPE_DAY);
					break;
				case CHOOSE_MONTH:
					choose--;
					mWeek.setVisibility(View.VISIBLE);
					mToday.setVisibility(View.INVISIBLE);
					mMonth.setVisibility(View.INVISIBLE);
					actionbar.setTitle(getResources().getString(R.string.sleep_week_detect_title));
					mView.setColumnarType(TYPE_WEEK);
					break;
				case CHOOSE_DAY:
					break;
				default:
					choose = CHOOSE_DAY;
					break;
				}
				break;
			case R.id.plus:
				// Plus mirrors minus: day goes to week, week goes to month, month stays at month,
				// and an unexpected value resets to day without changing the views.
				switch (choose) {
				case CHOOSE_DAY:
					choose++;
					mWeek.setVisibility(View.VISIBLE);
					mToday.setVisibility(View.INVISIBLE);
					mMonth.setVisibility(View.INVISIBLE);
					actionbar.setTitle(getResources().getString(R.string.sleep_week_detect_title));
					// Only the chart's columnar type changes here; the data list set in initData
					// is not reloaded.
					mView.setColumnarType(TYPE_WEEK);
					break;
				case CHOOSE_WEEK:
					choose++;
					mMonth.setVisibility(View.VISIBLE);
					mToday.setVisibility(View.INVISIBLE);
					mWeek.setVisibility(View.INVISIBLE);
					actionbar.setTitle(getResources().getString(R.string.sleep_month_detect_title));
					mView.setColumnarType(TYPE_MONTH);
					break;
				case CHOOSE_MONTH:
					break;
				default:
					choose = CHOOSE_DAY;
					break;
				}
				break;
			default:
				break;
		}
	}
}
