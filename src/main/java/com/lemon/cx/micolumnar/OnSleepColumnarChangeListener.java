/*
 * Callback that receives one MiSleepColumnarData value through onChange.
 */
package com.lemon.cx.micolumnar;

public interface OnSleepColumnarChangeListener {
    public void onChange(MiSleepColumnarData data);
}
