/*
 * Callback that receives one MiColumnarData value through onChange.
 */
package com.lemon.cx.micolumnar;

public interface OnColumnarChangeListener {
    public void onChange(MiColumnarData data);
}
