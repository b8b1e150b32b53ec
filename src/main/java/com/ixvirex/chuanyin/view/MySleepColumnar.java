/*
 * Draws one fixed-width bar for each SleepData entry across a view whose width grows with the
 * entry count, and reports taps on bars through a Handler. A touch down stores the point and
 * redraws. During the draw, a bar that contains the point sends message 1 with its entry, and a
 * touch up clears the point and sends message 2. A bar's height depends only on whether its entry
 * is deep sleep.
 */
package com.ixvirex.chuanyin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.entity.SleepData;

import java.util.List;

public class MySleepColumnar extends View {
    private List<SleepData> msleep;
    private float unit;
    private float interval_left_right;
    private Paint paint_date;
    private Paint paint_rectf_blue;
    private Paint paint_rectf_gray;
    private int fineLineColor = 0x5FAAAAAA;// 细线的颜色
    private int blueLineColor = 0xFF00FFFF;
    private int chartLineColor = 0x7FFFFFFF;
    private int touchX, touchY;
    /**
     * Receives what 1 with the tapped SleepData and what 2 on release. It must be non-null, since
     * drawRectf and onTouchEvent use it without checks.
     */
    private Handler handler;

    public MySleepColumnar(Context context, List<SleepData> sleep, Handler handler) {
        super(context);
        this.handler = handler;
        init(sleep);
    }

    @SuppressLint("ResourceAsColor")
    public void init(List<SleepData> sleep) {
        // A null or empty list leaves msleep null and sets no layout params, so onDraw draws
        // nothing.
        if (sleep == null || sleep.size() == 0)
            return;
        this.msleep = sleep;
        unit = getResources().getDimension(R.dimen.sleep_columnar_size);// 根据分辨率进行动态调整
        interval_left_right = unit * 3.1f;// 调整柱子间距
        paint_date = new Paint();// 日期
        paint_date.setStrokeWidth(unit * 0.1f);
        paint_date.setTextSize(unit * 1.2f);
        paint_date.setColor(fineLineColor);
        paint_date.setTextAlign(Paint.Align.CENTER);
        paint_rectf_blue = new Paint();
        paint_rectf_blue.setStrokeWidth(unit * 0.1f);
        paint_rectf_blue.setColor(chartLineColor);
        paint_rectf_blue.setStyle(Paint.Style.FILL);
        paint_rectf_blue.setAntiAlias(true);// 抗锯齿
        // Width = count * interval; for example unit 10 gives interval 31, and 7 entries give 217
        // px.
        setLayoutParams(new ViewGroup.LayoutParams(
                (int) (msleep.size() * interval_left_right), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (msleep == null || msleep.size() == 0)
            return;
        drawDate(canvas);
        drawRectf(canvas);
    }

    public void drawRectf(Canvas canvas) {
        Message msg = handler.obtainMessage();
        for (int i = 0; i < msleep.size(); i++) {
            float base;
            // Deep entries are unit*10 tall and others unit*6; with unit 10 that gives 100 px
            // against 60 px.
            if (msleep.get(i).isDeep)
                base = 500f * (unit * 10f / 500f);
            else
                base = 300f * (unit * 10f / 500f);
            RectF rect = new RectF();
            // Each bar fills unit*0.2 to unit*3.2 of its unit*3.1 slot and ends unit*1.5 above the
            // bottom.
            rect.set(unit * 0.2f + interval_left_right * i, getHeight() - (unit * 1.5f + base),
                    unit * 3.2f + interval_left_right * i, getHeight() - unit * 1.5f);
            canvas.drawRect(rect, paint_rectf_blue);
            // Bars span 3.0 units inside 3.1-unit slots and never overlap, so at most one bar
            // matches and a single obtained Message is enough.
            if (rect.contains(touchX, touchY)) {
                msg.what = 1;
                msg.obj = msleep.get(i);
                handler.sendMessage(msg);
            }
        }
    }

    public void drawDate(Canvas canvas) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Bars start at unit*0.2 or later, so -1 lies outside all of them and the redraw
                // reports no tap.
                touchX = -1;
                touchY = -1;
                handler.sendEmptyMessage(2);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // Returning true consumes the down event so that the matching up event also arrives here.
        return true;
    }
}
