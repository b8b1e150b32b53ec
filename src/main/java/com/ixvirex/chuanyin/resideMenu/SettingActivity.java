/*
 * Settings screen that keeps user switches in the app's default shared preferences and opens
 * sub-screens. onCreate inflates the layout, and initView finds the rows and makes this activity
 * their click listener, so every tap ends in onClick. onResume draws the Wi-Fi data sync switch
 * from Tools each time the screen returns. onClick either flips a stored flag or starts
 * SettingReminderActivity with a "type" extra of "call" or "sms", which picks the preference keys
 * that screen edits.
 */
package com.ixvirex.chuanyin.resideMenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.bluetooth.attach.NoticationActivity;
import com.ixvirex.chuanyin.bluetooth.service.BluetoothService;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.view.MyActionBar;

public class SettingActivity extends Activity implements View.OnClickListener{
	
	private ImageButton show_enable_status, enable_status_phone,enable_status_sms;
	
	private LinearLayout show_connection_status,enable_call_service,enable_sms_service,show_accessibility_menu;
	
	/**
	 * Only smsIsOpen gets an initializer; showIsOpen is filled from preferences in initView before
	 * any click can unbox it, and phoneIsOpen stays null here.
	 */
	private Boolean showIsOpen,phoneIsOpen, smsIsOpen = true;
	
	private MyActionBar mActionBar;
	
	private BluetoothService servicePhone = null;
	
	/**
	 * Both fields are set when the activity is constructed, from the application singleton, so
	 * values go to the app's default preferences file, the same one SettingReminderActivity opens.
	 */
	private Context sContext = RunningApp.getInstance().getApplicationContext();
    private SharedPreferences sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(sContext);
    
    private TextView isOpenWifiTV;
    private ImageView isOpenWifiImg;
    private boolean isOpenSyncDataWifi = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_layout);
		initView();
	}
	
	/**
	 * Must run after setContentView, since each findViewById looks in that layout; only the
	 * accessibility row, the two service rows and the Wi-Fi switch image get this activity as
	 * listener.
	 */
	private void initView(){
		
        show_accessibility_menu = (LinearLayout) findViewById(R.id.show_accessibility_menu);
        show_accessibility_menu.setOnClickListener(this);
        // An absent key counts as true, so a fresh install starts with showIsOpen true.
        showIsOpen = sSharedPreferences.getBoolean("show_connection_status_preference", true);
        if(showIsOpen){
        	
        }
        
        enable_call_service = (LinearLayout) findViewById(R.id.enable_call_service);
        enable_call_service.setOnClickListener(this);
        enable_status_phone = (ImageButton) findViewById(R.id.enable_status_phone);
        Log.i("alexdoe", "phoneIsOpen = "+phoneIsOpen);
        
        enable_sms_service = (LinearLayout) findViewById(R.id.enable_sms_service);
        enable_sms_service.setOnClickListener(this);
        enable_status_sms = (ImageButton) findViewById(R.id.enable_status_sms);
        
        // The Wi-Fi views are only looked up here; their image is set in onResume, which runs
        // after onCreate.
        isOpenWifiTV = (TextView) findViewById(R.id.sync_data_wifi_tv);
        isOpenWifiImg = (ImageView) findViewById(R.id.sync_data_wifi_switch_bt);
        isOpenWifiImg.setOnClickListener(this);
         
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, so the switch image follows whatever Tools
		// holds now, and the local isOpenSyncDataWifi flag (the state the next tap sets) with it.
		boolean isOpenWifi = Tools.getIsOpenWifi();
		isOpenSyncDataWifi = !isOpenWifi;
		if (isOpenWifi) {
			isOpenWifiImg.setImageResource(R.drawable.alarm_button_openon);
		}else {
			isOpenWifiImg.setImageResource(R.drawable.alarm_button_closeoff);
		} 
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_enable_status:
			if(showIsOpen){
				
			}
			// The flag is toggled and saved only when a BluetoothService instance exists; with
			// none, the tap changes nothing. Example: showIsOpen true with a live service writes
			// false, then calls updateConnectionStatus on it.
			BluetoothService service = BluetoothService.getInstance();
            if (null != service) {
                SharedPreferences.Editor editor = sSharedPreferences.edit();

                if (showIsOpen) {
                    editor.putBoolean("show_connection_status_preference", false);
                    showIsOpen = false;
                } else {
                    editor.putBoolean("show_connection_status_preference", true);
                    showIsOpen = true;
                }
                // commit writes synchronously, so the new value is stored before the service is
                // called.
                editor.commit();
                service.updateConnectionStatus(false, 0, 0,0);
            }
			break;
			
		case R.id.enable_call_service:
				// The "type" extra selects the call keys in SettingReminderActivity; the same
				// class serves the sms row.
				Intent intent = new Intent(SettingActivity.this, SettingReminderActivity.class);
				intent.putExtra("type", "call");
				startActivity(intent);
			break;
			
		case R.id.sync_data_wifi_switch_bt:// 是否开启同步数据wifi开关
			// isOpenSyncDataWifi holds the opposite of the current value (set in onResume), so
			// each tap alternates, and the field always holds the opposite of the value just
			// written.
			if (isOpenSyncDataWifi) {
				isOpenWifiTV.setText(R.string.wifi_switch_open);
				isOpenWifiImg.setImageResource(R.drawable.alarm_button_openon);
				isOpenSyncDataWifi = false;
				Tools.setIsOpenWifi(true);
			}else {
				isOpenWifiImg.setImageResource(R.drawable.alarm_button_closeoff);
				isOpenSyncDataWifi = true;
				Tools.setIsOpenWifi(false);
			}
			break;
			
		case R.id.enable_sms_service:
			// Same screen as the call row, switched to the sms keys by the extra.
			Intent intents = new Intent(SettingActivity.this, SettingReminderActivity.class);
			intents.putExtra("type", "sms");
			startActivity(intents);
			
			break;
		case R.id.show_accessibility_menu:
			// Starts the intent held statically by NoticationActivity; its target is defined
			// there.
			startActivity(NoticationActivity.ACCESSIBILITY_INTENT);
			Log.i("bkl", "show_accessibility_menu=");
			break;

		default:
			break;
		}
	}
	
}
