package com.ixvirex.chuanyin.ble;

/**
 * What a CustomTimer reports, on the main thread: the time left after each second, then the end.
 */
public interface CustomTimerCallback {

    void onTick(int remainingTimeInMS);

    void onTimeout();
}
