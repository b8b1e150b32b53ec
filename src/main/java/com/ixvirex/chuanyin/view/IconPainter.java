/*
 * Painter that draws one bitmap at the top edge of its area, shifted right by half of the width
 * that remains after subtracting 15dp. onSizeChanged must run before draw, or centreX is still 0
 * and the bitmap is drawn at the left edge. The colour methods do nothing, and getColor always
 * returns 0.
 */
package com.ixvirex.chuanyin.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;

public class IconPainter implements Painter {

    private int centreX;
    private int centreY;
    private int width;
    private int height;

    private Bitmap image;

    public IconPainter(Bitmap icon) {
        super();
        image = icon;
    }

    private void initBitmap() {
    }

    @Override
    public void setColor(int color) {
        return;
    }

    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        initBitmap();
        // Each call allocates a new default Paint and uses only centreX; the bitmap's top edge
        // sits at y = 0.
        canvas.drawBitmap(image, centreX, 0, new Paint());
    }

    @Override
    public void onSizeChanged(int height, int width) {
        this.width = width;
        this.height = height;
        // Parameters arrive height first, then width. For example, a width of 200px and 15dp at
        // density 2 (30px) give (200 - 30) / 2 = 85.
        this.centreX = (this.width - Tools.dip2px(RunningApp.getInstance(),15))/2;
        this.centreY = (this.height - Tools.dip2px(RunningApp.getInstance(),15))/2;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }
}
