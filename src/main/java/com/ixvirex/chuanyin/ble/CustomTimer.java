package com.ixvirex.chuanyin.ble;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down from the moment it is made: the timeout is in seconds, each second ends in onTick
 * with the milliseconds left, and the last one in onTimeout. stop() ends it early. The callbacks
 * run on the main thread.
 */
public class CustomTimer {
    private static final int TICK_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CustomTimerCallback mCallback;
    private int mRemainingMs;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mRemainingMs -= TICK_MS;
            if (mRemainingMs > 0) {
                mCallback.onTick(mRemainingMs);
                mHandler.postDelayed(this, TICK_MS);
            } else {
                mCallback.onTimeout();
            }
        }
    };

    public CustomTimer(int timeout, CustomTimerCallback callback) {
        mCallback = callback;
        mRemainingMs = timeout * TICK_MS;
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }
}
