/*
 * Painter that also takes a minimum, a maximum and a current value.
 */
package com.ixvirex.chuanyin.view;

public interface ProgressPainter extends Painter {
    void setMax(float max);

    void setMin(float min);

    float setValue(float value);
}
