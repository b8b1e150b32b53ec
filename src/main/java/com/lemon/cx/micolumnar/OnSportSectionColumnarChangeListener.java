/*
 * Callback the sport-section view calls on each draw with the selected bar's data.
 */
package com.lemon.cx.micolumnar;

public interface OnSportSectionColumnarChangeListener {
    public void onChange(MiSportSectionColumnarData data);
}
