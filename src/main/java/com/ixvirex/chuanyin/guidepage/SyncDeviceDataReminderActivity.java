/*
 * Shows the sync device data reminder layout. Its one button calls finish(), closing the screen
 * and returning to the activity below it with nothing stored or sent.
 */
package com.ixvirex.chuanyin.guidepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixvirex.chuanyin.R;

public class SyncDeviceDataReminderActivity extends Activity {
	
	private Button syncDeviceDataBt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_device_data_remind_layout);
		
		syncDeviceDataBt = (Button) findViewById(R.id.sync_device_data_bt);
		
		syncDeviceDataBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
