/*
 * On any broadcast it gets, stores under "change_time" in the "gaode_location_info" preferences
 * the milliseconds since the saved "onPause_time"; if that key is absent the current time is used,
 * so 0 is stored.
 */
package com.ixvirex.chuanyin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharepreference = context
                .getSharedPreferences("gaode_location_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharepreference.edit();

        long startT = sharepreference.getLong("onPause_time",
                System.currentTimeMillis());

        long time = System.currentTimeMillis() - startT;
        edit.putLong("change_time", time);

        edit.commit();

    }

}
