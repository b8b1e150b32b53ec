/*
 * Defines a broadcast receiver that takes no action on any intent it receives.
 */
package com.ixvirex.chuanyin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
