/*
 * Reports the active network's kind from ConnectivityManager's info, and every connected network
 * other than Wi-Fi counts as mobile.
 */
package com.ixvirex.chuanyin.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * Kind of the active network: -1 none, 1 Wi-Fi, 2 mobile (any other connected network).
     */
    public static int getAPNType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // An active network that is not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return 2;
    }
}
