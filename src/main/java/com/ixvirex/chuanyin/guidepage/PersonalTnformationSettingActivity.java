/*
 * Walks a new user through profile pages for nickname, sex, birth year and month, height and
 * weight, all held in one layout. onClick shows the current page's panel and wheels and hides the
 * others, according to the state field. The next and previous buttons move state forward or back.
 * The weight page sets state to MAIN, so the next press after it submits. When a fling ends,
 * onEndFling writes the wheel's value into the shared PersonalConfig, and each page re-positions
 * its wheels from that same config when it is shown. On submit, the nickname and config are saved
 * through Tools, VolleyTest.uploadUserInformation is called, and MainActivity is started.
 */
package com.ixvirex.chuanyin.guidepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.add.TosAdapterView;
import com.ixvirex.chuanyin.add.TosGallery;
import com.ixvirex.chuanyin.cloud.VolleyTest;
import com.ixvirex.chuanyin.info.WheelTextAdapter;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.running.PersonalConfig;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.view.WheelView;

import java.util.Calendar;

/**
 * Serves as both the click listener and the end-of-fling listener, so initView registers this one
 * instance on every button, panel and wheel.
 */
public class PersonalTnformationSettingActivity extends Activity implements View.OnClickListener, TosGallery.OnEndFlingListener{
	private Button preBt;
	private Button nextBt;
	private EditText nickNameET;
	private LinearLayout sexLV;
	private RelativeLayout ageLV;
	private RelativeLayout heightLV;
	private RelativeLayout weightLV;
	private RelativeLayout personalMainRL;
	private TextView userTitleTV;
	private ImageButton manImgBt;
	private ImageButton womanImgBt;
	private RelativeLayout preNextRL;
	private String nicknameStr = "";
	/**
	 * Current page, one of the constants below. It starts at NIKENAME, and initView hides the
	 * previous button to match that first page.
	 */
	private int state = 0;
	
	/**
	 * Page ids for state. The weight page stores MAIN rather than WEIGHT, so a next press from it
	 * submits, and a previous press from it reaches the branch that MAIN shares with WEIGHT.
	 */
	private static final int NIKENAME = 0;
	private static final int SEX = 1;
	private static final int AGE = 2;
	private static final int HEIGHT = 3;
	private static final int WEIGHT = 4;
	private static final int MAIN = 6;
	
	WheelView age_year_wheelView;
	WheelView age_month_wheelView;
	WheelView mheight_wheelView;
	WheelView mweight_wheelView;
	WheelView mweight_wheelView_point;
	WheelTextAdapter age_year_adaptor;
	WheelTextAdapter age_month_adapter;
	WheelTextAdapter weight_adaptor;
	WheelTextAdapter weight_point_adaptor;
	WheelTextAdapter height_adaptor;
	/**
	 * Scratch value shared by all five selection listeners. Each listener overwrites it before
	 * passing it to its own adapter, so it carries nothing between calls.
	 */
	private int selectPostion;
	private PersonalConfig mPersonalConfig;
	/**
	 * Whole and fractional parts of the weight, each driven by its own wheel. onEndFling joins
	 * them as "whole.point", so these defaults fill in the part whose wheel has not been flung
	 * yet: flinging only the point wheel to 4 stores "75.4".
	 */
	private int current_weight = 75;
	private int current_weight_point = 0;
	private TextView ageYearTV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_information_setting_layout);
		// onEndFling writes into this object and the page switches read from it; on submit it is
		// handed to Tools.updatePersonalConfig.
		mPersonalConfig = Tools.getPersonalConfig();
		initView();
		initData();
        // Attached after initView because each listener uses an adapter created there. Every
        // listener only tells its adapter the selected index and asks it to refresh. Values reach
        // the config only in onEndFling.
        age_year_wheelView.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(TosAdapterView<?> arg0) {
				
			}
			
			@Override
			public void onItemSelected(TosAdapterView<?> arg0, View arg1, int arg2, long arg3) {
		        selectPostion = age_year_wheelView.getSelectedItemPosition();
		        age_year_adaptor.SetSelecttion(selectPostion);
		        age_year_adaptor.notifyDataSetChanged();
				
			}
		});
        
        age_month_wheelView.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(TosAdapterView<?> arg0) {
				
			}
			
			@Override
			public void onItemSelected(TosAdapterView<?> arg0, View arg1, int arg2, long arg3) {
		        selectPostion = age_month_wheelView.getSelectedItemPosition();
		        age_month_adapter.SetSelecttion(selectPostion);
		        age_month_adapter.notifyDataSetChanged();
				
			}
		});
        
        mheight_wheelView.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(TosAdapterView<?> arg0) {
				
			}
			
			@Override
			public void onItemSelected(TosAdapterView<?> arg0, View arg1, int arg2, long arg3) {
		        selectPostion = mheight_wheelView.getSelectedItemPosition();
		        height_adaptor.SetSelecttion(selectPostion);
		        height_adaptor.notifyDataSetChanged();
				
			}
		});
        
        mweight_wheelView.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(TosAdapterView<?> arg0) {
				
			}
			
			@Override
			public void onItemSelected(TosAdapterView<?> arg0, View arg1, int arg2, long arg3) {
		        selectPostion = mweight_wheelView.getSelectedItemPosition();
		        weight_adaptor.SetSelecttion(selectPostion);
		        weight_adaptor.notifyDataSetChanged();
				
			}
		});
        
        mweight_wheelView_point.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(TosAdapterView<?> arg0) {
				
			}
			
			@Override
			public void onItemSelected(TosAdapterView<?> arg0, View arg1, int arg2, long arg3) {
		        selectPostion = mweight_wheelView_point.getSelectedItemPosition();
		        weight_point_adaptor.SetSelecttion(selectPostion);
		        weight_point_adaptor.notifyDataSetChanged();
				
			}
		});
        
}

	/**
	 * Binds the views and gives each wheel a WheelTextAdapter over its item list. All five
	 * adapters receive the same 30. It also routes every click and fling end back to this
	 * activity.
	 */
	private void initView() {
		userTitleTV = (TextView)findViewById(R.id.user_title_tv);
		nickNameET = (EditText)findViewById(R.id.nickname_et);
		preBt = (Button)findViewById(R.id.pre_bt);
		nextBt = (Button)findViewById(R.id.next_bt);
		personalMainRL = (RelativeLayout)findViewById(R.id.personal_main_rl);
		sexLV = (LinearLayout)findViewById(R.id.sex_lv);
		ageLV = (RelativeLayout)findViewById(R.id.age_lv);
		heightLV = (RelativeLayout)findViewById(R.id.height_lv);
		weightLV = (RelativeLayout)findViewById(R.id.weight_lv);
		preNextRL = (RelativeLayout)findViewById(R.id.pre_next_rl);
		manImgBt = (ImageButton)findViewById(R.id.man_img);
		womanImgBt = (ImageButton)findViewById(R.id.woman_img);
		
		age_year_wheelView = (WheelView) findViewById(R.id.age_year_select);
		age_month_wheelView = (WheelView) findViewById(R.id.age_month_select);
		mheight_wheelView = (WheelView) findViewById(R.id.height_select);
		mweight_wheelView = (WheelView) findViewById(R.id.weight_select);
		mweight_wheelView_point = (WheelView) findViewById(R.id.weight_select_small);
		
		ageYearTV = (TextView)findViewById(R.id.show_age_unit);
		
        // Without this, a wheel's value is never saved, because onEndFling is the only place that
        // writes wheel values to the config.
        age_year_wheelView.setOnEndFlingListener(this);
        age_year_wheelView.setSoundEffectsEnabled(true);
        age_year_adaptor = new WheelTextAdapter(this, getAgeYear(), 30);
        age_year_wheelView.setAdapter(age_year_adaptor);

        age_month_wheelView.setOnEndFlingListener(this);
        age_month_wheelView.setSoundEffectsEnabled(true);
        age_month_adapter = new WheelTextAdapter(this, getAgeMonth(), 30);
        age_month_wheelView.setAdapter(age_month_adapter);
                
        mheight_wheelView.setOnEndFlingListener(this);
        mheight_wheelView.setSoundEffectsEnabled(true);
        height_adaptor = new WheelTextAdapter(this, getHeight(), 30);
        mheight_wheelView.setAdapter(height_adaptor);
        
        mweight_wheelView.setOnEndFlingListener(this);
        mweight_wheelView.setSoundEffectsEnabled(true);
        weight_adaptor = new WheelTextAdapter(this, getWeight(), 30);
        mweight_wheelView.setAdapter(weight_adaptor);

        mweight_wheelView_point.setOnEndFlingListener(this);
        mweight_wheelView_point.setSoundEffectsEnabled(true);
        weight_point_adaptor = new WheelTextAdapter(this, getWeightPoint(), 30);
        mweight_wheelView_point.setAdapter(weight_point_adaptor);
        
        
		
        preBt.setOnClickListener(this);
        nextBt.setOnClickListener(this);
        nickNameET.setOnClickListener(this);
        sexLV.setOnClickListener(this);
        ageLV.setOnClickListener(this);
        heightLV.setOnClickListener(this);
        weightLV.setOnClickListener(this);
        manImgBt.setOnClickListener(this);
        womanImgBt.setOnClickListener(this);
        
        
        // The nickname page comes first and has no page before it.
        preBt.setVisibility(View.INVISIBLE);
    }

	private void initData() {
		
	}
	/**
	 * Builds 100 year labels counting down from the current year, so index i is i years back. With
	 * current year Y, position 0 is Y and position 99 is Y-99. onEndFling and the age page both
	 * rely on the rule index = Y - year.
	 */
	private String[] getAgeYear() {
	    int year = Calendar.getInstance().get(Calendar.YEAR);
	    
	    String born_date[] = new String[100];
	    for (int i=0; i<100; i++) {
	    	born_date[i] = "" + (year-i);
	    }
	    
	    return born_date;
	}
	/**
	 * Month, height, weight and point labels come from string arrays. onEndFling turns an index
	 * into a value with a fixed offset (+1, +55, +25, +0), so the order of each array must match
	 * its offset.
	 */
	private String[] getAgeMonth() {
		return getResources().getStringArray(R.array.age_month);
	}
	
	
	private String[] getHeight() {
		return getResources().getStringArray(R.array.height_item);
	}
	
	private String[] getWeight() {
		return getResources().getStringArray(R.array.weight_item);
	}
	
	private String[] getWeightPoint() {
		return getResources().getStringArray(R.array.weight_point);
	}

	@Override
	public void onEndFling(TosGallery v) {
		switch (v.getId()) {
        	case R.id.height_select:
        		int position = mheight_wheelView.getSelectedItemPosition();
        		// Height = index + 55, so index 115 gives 170. The height page reverses this with
        		// getHeight() - 55.
        		int current_height = position + 55;
        		mPersonalConfig.setHeight(current_height);
        		break;
        	case R.id.weight_select:
        		position = mweight_wheelView.getSelectedItemPosition();
        		// Weight is stored as text that joins both wheels. For example, index 50 with
        		// point 3 gives 75 and "75.3". The HEIGHT case of next_bt splits this text back
        		// apart.
        		current_weight = position + 25;
        		mPersonalConfig.setWeight(current_weight +"."+ current_weight_point);
        		break;
        	case R.id.weight_select_small:
        		// The point wheel's index is used directly as the digits after the dot.
        		current_weight_point = mweight_wheelView_point.getSelectedItemPosition();
        		mPersonalConfig.setWeight(current_weight +"."+ current_weight_point);
        		break;
        	case R.id.age_year_select:
        		position = age_year_wheelView.getSelectedItemPosition();

        	    // The current year is read again here, and subtracting the position matches
        	    // getAgeYear: position 3 means three years before now.
        	    int year = Calendar.getInstance().get(Calendar.YEAR);
        		int current_birth= year - position;
        		mPersonalConfig.setYear(current_birth);
	            break;
        	case R.id.age_month_select:
        		position = age_month_wheelView.getSelectedItemPosition();
        		// Index 0 is month 1.
        		int current_age_month = position + 1;
        		mPersonalConfig.setMonth(current_age_month);
        	default: 
	            break;
		}  
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre_bt:
			switch (state) {
				case SEX:
					Log.i("hph", "pre SEX");
					// Going back to the nickname page re-hides the previous button, since that
					// page has nothing before it.
					userTitleTV.setText("你的昵称");
					preBt.setVisibility(View.INVISIBLE);
					nextBt.setVisibility(View.VISIBLE);
			    	personalMainRL.setBackgroundColor(Color.parseColor("#1285d8"));
					nickNameET.setVisibility(View.VISIBLE);
					sexLV.setVisibility(View.GONE);
					ageLV.setVisibility(View.GONE);
					heightLV.setVisibility(View.GONE);
					weightLV.setVisibility(View.GONE);
					state = NIKENAME;
					break;
				case AGE:
					Log.i("hph", "pre AGE");
					userTitleTV.setText("你的性别");
					personalMainRL.setBackgroundColor(Color.parseColor("#3c444f"));
					preBt.setVisibility(View.VISIBLE);
					nextBt.setVisibility(View.VISIBLE);
					nickNameET.setVisibility(View.GONE);
					sexLV.setVisibility(View.VISIBLE);
					ageLV.setVisibility(View.GONE);
					heightLV.setVisibility(View.GONE);
					weightLV.setVisibility(View.GONE);
					state = SEX;
					break;
				case HEIGHT:
					Log.i("hph", "pre HEIGHT");
					userTitleTV.setText("你的年龄");
					personalMainRL.setBackgroundColor(Color.parseColor("#1285d8"));
					preBt.setVisibility(View.VISIBLE);
					nextBt.setVisibility(View.VISIBLE);
					nickNameET.setVisibility(View.GONE);
					sexLV.setVisibility(View.GONE);
					ageLV.setVisibility(View.VISIBLE);
					heightLV.setVisibility(View.GONE);
					weightLV.setVisibility(View.GONE);
					age_year_wheelView.setVisibility(View.VISIBLE);
					age_month_wheelView.setVisibility(View.VISIBLE);
					int year = Calendar.getInstance().get(Calendar.YEAR);
					// Puts the year wheel back on the stored birth year. With current year Y and
					// stored year Y-30, this is position 30.
					int positon = year - mPersonalConfig.getYear();
					age_year_wheelView.setSelection(positon, true);
					mheight_wheelView.setVisibility(View.GONE);
					mweight_wheelView.setVisibility(View.GONE);
					mweight_wheelView_point.setVisibility(View.GONE);
					state = AGE;
					break;
				case MAIN:
				// The weight page leaves state at MAIN, so both values return to the height page.
				case WEIGHT:
					Log.i("hph", "pre WEIGHT");
					userTitleTV.setText("你的身高");
					personalMainRL.setBackgroundColor(Color.parseColor("#3c444f"));
					preBt.setVisibility(View.VISIBLE);
					nextBt.setVisibility(View.VISIBLE);
					nickNameET.setVisibility(View.GONE);
					sexLV.setVisibility(View.GONE);
					ageLV.setVisibility(View.GONE);
					heightLV.setVisibility(View.VISIBLE);
					weightLV.setVisibility(View.GONE);
					mheight_wheelView.setVisibility(View.VISIBLE);
					// Reverses the +55 offset from onEndFling, so a stored 170 selects position
					// 115.
					positon = mPersonalConfig.getHeight() - 55;
					mheight_wheelView.setSelection(positon, true);
					age_year_wheelView.setVisibility(View.GONE);
					age_month_wheelView.setVisibility(View.GONE);				
					mweight_wheelView.setVisibility(View.GONE);
					mweight_wheelView_point.setVisibility(View.GONE);
					state = HEIGHT;
					break;
				default:
					break;
			}
			break;
		case R.id.next_bt:
			Log.i("hph", "next_bt");
	    	switch (state) {
				case NIKENAME:
					Log.i("hph", "next SEX");
	            	personalMainRL.setBackgroundColor(Color.parseColor("#3c444f"));
	    			// Makes the image buttons' background drawables fully transparent, so only
	    			// their images show.
	    			manImgBt.getBackground().setAlpha(0);
	    			womanImgBt.getBackground().setAlpha(0);
					userTitleTV.setText("你的性别");
					// This row is made visible on leaving the nickname page and on leaving the sex
					// page.
					preNextRL.setVisibility(View.VISIBLE);
					preBt.setVisibility(View.VISIBLE);
					nextBt.setVisibility(View.VISIBLE);
					nickNameET.setVisibility(View.GONE);
					sexLV.setVisibility(View.VISIBLE);
					ageLV.setVisibility(View.GONE);
					heightLV.setVisibility(View.GONE);
					weightLV.setVisibility(View.GONE);
					state = SEX;
					break;
				case SEX:
					personalMainRL.setBackgroundColor(Color.parseColor("#1285d8"));
					userTitleTV.setText("你的年龄");
					preNextRL.setVisibility(View.VISIBLE);
					preBt.setVisibility(View.VISIBLE);
					nextBt.setVisibility(View.VISIBLE);
					nickNameET.setVisibility(View.GONE);
					sexLV.setVisibility(View.GONE);
					ageLV.setVisibility(View.VISIBLE);
					heightLV.setVisibility(View.GONE);
					weightLV.setVisibility(View.GONE);
					age_year_wheelView.setVisibility(View.VISIBLE);
					age_month_wheelView.setVisibility(View.VISIBLE);
					// Same computation as the previous button's AGE branch, so the wheel reopens
					// on the saved year either way.
					int year = Calendar.getInstance().get(Calendar.YEAR);
					int positon = year - mPersonalConfig.getYear();
					age_year_wheelView.setSelection(positon, true);
					mheight_wheelView.setVisibility(View.GONE);
					mweight_wheelView.setVisibility(View.GONE);
					mweight_wheelView_point.setVisibility(View.GONE);
					state = AGE;
					break;
				case AGE:
					Log.i("hph", "next AGE");
					personalMainRL.setBackgroundColor(Color.parseColor("#3c444f"));
					userTitleTV.setText("你的身高");
					preNextRL.setVisibility(View.VISIBLE);
					preBt.setVisibility(View.VISIBLE);
					nextBt.setVisibility(View.VISIBLE);
					nickNameET.setVisibility(View.GONE);
					sexLV.setVisibility(View.GONE);
					ageLV.setVisibility(View.GONE);
					heightLV.setVisibility(View.VISIBLE);
					weightLV.setVisibility(View.GONE);
					mheight_wheelView.setVisibility(View.VISIBLE);
					positon = mPersonalConfig.getHeight() - 55;
					mheight_wheelView.setSelection(positon, true);
					age_year_wheelView.setVisibility(View.GONE);
					age_month_wheelView.setVisibility(View.GONE);				
					mweight_wheelView.setVisibility(View.GONE);
					mweight_wheelView_point.setVisibility(View.GONE);
					state = HEIGHT;
					break;
				
				case HEIGHT:
					Log.i("hph", "next HEIGHT");
					personalMainRL.setBackgroundColor(Color.parseColor("#1285d8"));
					userTitleTV.setText("你的体重");
					preBt.setVisibility(View.VISIBLE);
					nextBt.setVisibility(View.VISIBLE);
					nickNameET.setVisibility(View.GONE);
					sexLV.setVisibility(View.GONE);
					ageLV.setVisibility(View.GONE);
					heightLV.setVisibility(View.GONE);
					weightLV.setVisibility(View.VISIBLE);
					mweight_wheelView.setVisibility(View.VISIBLE);
					mweight_wheelView_point.setVisibility(View.VISIBLE);
					// The stored weight must be digits or digits.digits, e.g. "75.3". Otherwise
					// Integer.valueOf throws NumberFormatException.
					// split takes a regex, so the dot must be escaped. An unescaped dot matches
					// every character and leaves no parts at all.
					String [] weight = mPersonalConfig.getWeight().split("\\.");
					// Reloads the wheel fields from the config, so a later fling on only one wheel
					// joins with the shown value. Position is weight minus 25: "75.3" selects 50
					// and 3.
					current_weight = Integer.valueOf(weight[0]);
					mweight_wheelView.setSelection(current_weight-25, true);
					// A stored weight with no dot part selects point 0.
					if (weight.length < 2) {
						mweight_wheelView_point.setSelection(0, true);
					} else {
						current_weight_point = Integer.valueOf(weight[1]);
						mweight_wheelView_point.setSelection(current_weight_point, true);
					}
					age_year_wheelView.setVisibility(View.GONE);
					age_month_wheelView.setVisibility(View.GONE);				
					mheight_wheelView.setVisibility(View.GONE);
					// MAIN, not WEIGHT, marks the weight page, so the next press submits.
					state = MAIN;
					break;
				case MAIN:
					// The nickname is read only here, at submit, and trimmed. The field keeps its
					// text while other pages hide it, and an empty trimmed name is passed on
					// unchanged.
					nicknameStr = nickNameET.getText().toString().trim();
					Log.i("hph", "nicknameStr="+nicknameStr);
					Intent intent = new Intent(this, MainActivity.class);
					// Name and config are saved through Tools before uploadUserInformation runs,
					// and MainActivity starts after both.
					Tools.setUsrName(this, nicknameStr);
					Tools.updatePersonalConfig(mPersonalConfig);
					new VolleyTest().uploadUserInformation();
					startActivity(intent);
					break;
				default:
					break;
			}
			break;
		case R.id.man_img:
			Log.i("hph", "next man_img");
			// Choosing man stores sex 0 and choosing woman stores 1. Each choice swaps the press
			// and normal images and sets its own background color, and stays on the sex page.
			sexLV.setVisibility(View.VISIBLE);
        	personalMainRL.setBackgroundColor(Color.parseColor("#1285d8"));
			manImgBt.getBackground().setAlpha(0);
			womanImgBt.getBackground().setAlpha(0);
			manImgBt.setImageResource(R.drawable.man_press);
			womanImgBt.setImageResource(R.drawable.woman_normal);
			mPersonalConfig.setSex(0);
			break;
		case R.id.woman_img:
			Log.i("hph", "next woman_img");
			sexLV.setVisibility(View.VISIBLE);
        	personalMainRL.setBackgroundColor(Color.parseColor("#e3486a"));
			manImgBt.getBackground().setAlpha(0);
			womanImgBt.getBackground().setAlpha(0);
			womanImgBt.setImageResource(R.drawable.woman_press);
			manImgBt.setImageResource(R.drawable.man_normal);
			mPersonalConfig.setSex(1);
			break;
		default:
			break;
		}
	}
}
