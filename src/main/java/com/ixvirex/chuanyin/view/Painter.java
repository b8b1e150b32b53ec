/*
 * Object holding a colour that is told its size and then draws onto a Canvas.
 */
package com.ixvirex.chuanyin.view;

import android.graphics.Canvas;

public interface Painter {

    void setColor(int color);

    int getColor();

    void draw(Canvas canvas);

    void onSizeChanged(int width, int height);
}
