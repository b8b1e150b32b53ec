/*
 * Delivers HTTP results to their callbacks on one looper thread. A single lazily created instance
 * owns a Handler. Code that finishes a request can post a Message to that Handler, with `what` set
 * to HttpResult.MSG_HTTP_RESULT and `obj` holding the HttpResult. The Handler then calls that
 * result's mHttpCallback on the looper's thread.
 */
package com.velsatec.mars.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velsatec.mars.utils.L;
import com.velsatec.mars.utils.Util;

/**
 * Http帮助类
 */
public class HttpHelper {

    private static final String TAG = "HttpHelper";

    private static HttpHelper mHttpHelper;

    private Handler mHandler;


    private HttpHelper() {

        // The Handler binds to the looper of the thread that first creates the helper. A thread
        // without a looper falls back to the main looper.
        Looper looper = Looper.myLooper();

        if(looper == null){
            looper = Looper.getMainLooper();
        }

        L.e(TAG, "gen looper, thread id = " +  Thread.currentThread().getId());

        if (looper != null) {
            mHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    L.e(TAG, "thread id = " + Thread.currentThread().getId());
                    // Any other `what` value is ignored. So are a missing result and a result with
                    // no callback.
                    switch (msg.what) {
                        case HttpResult.MSG_HTTP_RESULT: {
                            final HttpResult result = (HttpResult) msg.obj;
                            if ((result != null) && (result.mHttpCallback != null)) {
                                result.mHttpCallback.httpResult(result);
                                L.e("MSG_HTTP_RESULT--" + result.mErrorNo + "  mHttpCallback_time---"
                                        + Util.getNowDate(System.currentTimeMillis()));
                            }
                        } break;
                        default:
                            break;
                    }
                }
            };
        } else {
            L.e(TAG, "init handler failed");
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Lazy creation: the first caller's thread fixes which looper every later result is delivered
     * on.
     */
    public static HttpHelper getHttpHelper() {
        if (mHttpHelper == null) {
            mHttpHelper = new HttpHelper();
        }
        return mHttpHelper;
    }
}
