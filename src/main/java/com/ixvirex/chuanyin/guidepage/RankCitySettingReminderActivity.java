/*
 * Shows the rank city setting reminder layout. Its one button calls finish(), so the screen closes
 * and returns to the activity below it without saving anything.
 */
package com.ixvirex.chuanyin.guidepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixvirex.chuanyin.R;

public class RankCitySettingReminderActivity extends Activity {
	private Button mRankCitySettingBt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_city_setting);
		
		mRankCitySettingBt = (Button) findViewById(R.id.rank_city_setting_bt);
		mRankCitySettingBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
