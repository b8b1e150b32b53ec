/*
 * Starts an app version check: a handler built on the application context, captured when the class
 * loads, is passed to the VolleyTest update request.
 */
package com.ixvirex.chuanyin.selfupdate;

import android.content.Context;

import com.ixvirex.chuanyin.cloud.VolleyTest;
import com.ixvirex.chuanyin.running.RunningApp;

public class SelfUpdateMain {

    public static boolean isDownloading = false;

    private static Context mCtx = null;

    static {
        mCtx = RunningApp.getInstance().getApplicationContext();
    }

    public static void execApkSelfUpdateRequest(Context ctx, String appid, String chnid) {

        final MyHandler handler = new MyHandler(mCtx,false);
        new VolleyTest().appVersionUpdate(handler);
    }
}
