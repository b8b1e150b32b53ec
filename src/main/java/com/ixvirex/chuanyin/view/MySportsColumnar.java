/*
 * Draws one bar for each SportsData entry, with its height scaled from the score and its date
 * drawn underneath. It reports taps through a Handler as message 1 with the entry and message 2 on
 * release. Half a screen of padding on each side lets MyScrollView centre any bar. MyScrollView
 * reads getItemWidth to turn scroll offsets into indices and calls selectColumn, which marks one
 * bar to be painted with the gray paint instead of the blue one.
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
import android.view.WindowManager;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.entity.SportsData;

import java.util.List;

public class MySportsColumnar extends View {

    /**
     * Static, so every instance shares the value set by the most recently constructed chart.
     */
    private static int HalfScreenWidth;
    private List<SportsData> score;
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
     * MAX_VALUE matches no index, so no bar is highlighted until selectColumn runs.
     */
    private int selectIndex = Integer.MAX_VALUE;
    private Handler handler;

    public MySportsColumnar(Context context, List<SportsData> scores, Handler handler) {
        super(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Uses the default display width; the padding and bar offsets below depend on it.
        HalfScreenWidth = wm.getDefaultDisplay().getWidth() / 2;
        this.handler = handler;
        init(scores);
    }

    @SuppressLint("ResourceAsColor")
    public void init(List<SportsData> scores) {
        if (scores == null || scores.size() == 0)
            return;
        this.score = scores;
        unit = getResources().getDimension(R.dimen.sport_columnar_size);// 根据分辨率进行动态调整
        interval_left_right = unit * 3.1f;// 调整柱子间距
        paint_date = new Paint();// 日期
        paint_date.setStrokeWidth(unit * 0.1f);
        paint_date.setTextSize(unit * 1.2f);
        paint_date.setColor(fineLineColor);
        paint_date.setTextAlign(Paint.Align.CENTER);
        paint_rectf_gray = new Paint();// 灰色
        paint_rectf_gray.setStrokeWidth(unit * 0.1f);
        paint_rectf_gray.setColor(fineLineColor);
        paint_rectf_gray.setStyle(Paint.Style.FILL);
        paint_rectf_gray.setAntiAlias(true);// 抗锯齿
        paint_rectf_blue = new Paint();
        paint_rectf_blue.setStrokeWidth(unit * 0.1f);
        paint_rectf_blue.setColor(chartLineColor);
        paint_rectf_blue.setStyle(Paint.Style.FILL);
        paint_rectf_blue.setAntiAlias(true);// 抗锯齿
        // The width adds one screen width minus one slot. For example, unit 10 (slot 31), 7
        // entries and a 1080 px screen give 217 + 1080 - 31 = 1266 px.
        setLayoutParams(new ViewGroup.LayoutParams(
                (int) (score.size() * interval_left_right
                        + HalfScreenWidth * 2 - interval_left_right),
                ViewGroup.LayoutParams.MATCH_PARENT));
        invalidate();
    }


    /**
     * Slot width (unit*3.1) that MyScrollView uses for its index and snap arithmetic.
     */
    public float getItemWidth() {
        return interval_left_right;
    }

    public void selectColumn(int selectIndex) {
        // Zero and negative indices become 0. An index at or past the end is stored but skips the
        // redraw, and the next draw then highlights no bar.
        if (selectIndex > 0)
            this.selectIndex = selectIndex;
        else this.selectIndex = 0;
        if (this.selectIndex>=0&&this.selectIndex<score.size()) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (score == null || score.size() == 0)
            return;
        drawDate(canvas);
        drawRectf(canvas);
    }

    public void drawRectf(Canvas canvas) {
        Message msg = handler.obtainMessage();
        for (int i = 0; i < score.size(); i++) {
            String date = score.get(i).date;
            // The part after the first '-'; the entry itself keeps its date. With no '-', indexOf
            // gives -1 and the text stays the same.
            String shortDate = date.substring(date.indexOf("-") + 1, date.length());

            // Height = score * unit / 50, for example score 500 with unit 10 gives 100 px.
            float base = score.get(i).score * (unit * 10f / 500f);
            RectF rect = new RectF();
            // Offsetting by half the screen minus half a slot puts bar i's centre, unit*1.7 into its
            // slot, at the screen centre when scrolled to i * interval.
            rect.set(unit * 0.2f + interval_left_right * i + HalfScreenWidth - interval_left_right / 2,
                    getHeight() - (unit * 1.5f + base),
                    unit * 3.2f + interval_left_right * i + HalfScreenWidth - interval_left_right / 2,
                    getHeight() - unit * 1.5f);
            if (i == selectIndex)
                canvas.drawRect(rect, paint_rectf_gray);
            else
                canvas.drawRect(rect, paint_rectf_blue);
            // Bars leave a 0.1-unit gap between them, so at most one contains the touch and the
            // single obtained Message is sent at most once.
            if (rect.contains(touchX, touchY) && shortDate != null) {
                msg.what = 1;
                msg.obj = score.get(i);
                handler.sendMessage(msg);
            }
        }
    }

    // 绘制日期
    public void drawDate(Canvas canvas) {
        for (int i = 0; i < score.size(); i++) {
            // Text is centred at unit*1.7, the bar midpoint, with its baseline at the view bottom.
            canvas.drawText(score.get(i).date,
                    unit * 1.7f + interval_left_right * i + HalfScreenWidth - interval_left_right / 2,
                    getHeight(), paint_date);
        }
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
                // Message 2 signals the release; the point is reset before the redraw, which then
                // tests the bars against (-1, -1).
                touchX = -1;
                touchY = -1;
                handler.sendEmptyMessage(2);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // Returning true consumes the down event so that the up event also arrives here.
        return true;
    }
}
