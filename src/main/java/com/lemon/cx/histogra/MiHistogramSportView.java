/*
 * Draws a bar chart over one day, either as step bars placed by clock time or as sleep segments
 * placed relative to the first segment, and tracks a finger to highlight and report the bar
 * beneath it. Each setter stores its list, picks the mode and asks for a redraw. onDraw paints an
 * opaque background and then only the bars of the chosen mode. The touch handler keeps the
 * finger's x and a pressed flag in fields that both draw methods read, so hit testing and listener
 * callbacks run during drawing. Sizes come from onMeasure and drive all scaling.
 */
package com.lemon.cx.histogra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 类名: MiHistogramSportView <br>
 * 说明: 柱状图样式view <br>
 */
public class MiHistogramSportView extends View {
    //总时长
    private static final float SPORT_DURATION = (float) (24 * 60); //分钟
    /**
     * Each view keeps its own span, set by its setSleepData. It stays 1400 until sleep data arrives.
     */
    private float SLEEP_DURATION = (float) 1400; //分钟
    //获取数据说明-----------------------------------------------------------------------------开始
    /**
     * 运动页面柱状图数据源
     */
    private ArrayList<MiHistogramSportData> mSportList;
    /**
     * 睡眠页面柱状图数据源
     */
    private ArrayList<MiHistogramSleepData> mSleepList;
    //获取数据说明-----------------------------------------------------------------------------结束

    //绘图类型-----------------------------------------------------------------------------开始
    /**
     * 运动绘图类型
     */
    public final static int TYPE_SPORT = 0;
    /**
     * 睡眠绘图类型
     */
    public final static int TYPE_SLEEP = 1;
    /**
     * 显示的绘图类型
     */
    private int mViewType = TYPE_SPORT;
    //绘图类型-----------------------------------------------------------------------------结束

    //画笔、基本控件大小、颜色-----------------------------------------------------------------------------开始
    /**
     * 画笔
     */
    private Paint paint_background, paint_columnar;
    /**
     * 控件的宽度
     */
    private int mViewWidth;
    /**
     * 控件的高度
     */
    private int mViewHeight;
    /**
     * 默认线宽,单位px
     */
    private static final float STROKE_WIDTH = 10f;
    /**
     * 背景默认颜色
     */
    private static final int COLOR_BACKGROUND = 0xFF33B5E5;
    /**
     * ARGB values: bars are about 30% opaque (alpha 0x4D) normally and about 50% (0x7F) under the
     * finger. The DSELLP pair applies to sleep bars whose getSleepType is true.
     */
    private static final int COLOR_BLUE_UNSELECT = 0x4DFFFFFF;
    private static final int COLOR_BLUE_SELECT = 0x7fffffff;
    private static final int COLOR_LSELLP_UNSELECT = 0x4DFFFFFF;
    private static final int COLOR_LSELLP_SELECT = 0x7fffffff;
    private static final int COLOR_DSELLP_UNSELECT = 0x4DFFC0CB;
    private static final int COLOR_DSELLP_SELECT = 0x7FFFC0CB;
    //画笔、基本控件大小、颜色-----------------------------------------------------------------------------结束

    //UI控件默认设置-----------------------------------------------------------------------------开始
    /**
     * 运动柱状图目标值
     */
    private float target = 6000f;
    //UI控件默认设置-----------------------------------------------------------------------------结束

    //接口-----------------------------------------------------------------------------开始
    /**
     * 外调运动监听器
     */
    private SportListener sportListener;

    /**
     * A single listener is kept, and each call replaces it. Null is allowed, because every use
     * checks for it.
     */
    public void setSportListener(SportListener sportListener) {
        this.sportListener = sportListener;
    }

    /**
     * Fed by drawSportView with the bars under a pressed finger, and by onTouchEvent when a
     * gesture ends.
     */
    public interface SportListener {
        /**
         * Runs inside onDraw, so a finger held on one bar reports it on every redraw. A finger on
         * a shared edge reports both neighbouring bars.
         */
        void getData(MiHistogramSportData mSlectedData);

        /**
         * Fired on ACTION_UP and ACTION_CANCEL regardless of the current mode.
         */
        void onTouchUp();
    }

    /**
     * 外调睡眠监听器
     */
    private SleepListener sleepListener;

    public void setSleepListener(SleepListener sleepListener) {
        this.sleepListener = sleepListener;
    }

    //接口-----------------------------------------------------------------------------结束

    //滑动点触摸说明-----------------------------------------------------------------------------开始
    private float touchX = -1;
    /**
     * Only false while a finger is down, and getData is called only then. touchX is not reset on
     * release, so the last touched bar keeps its highlight on later redraws. Its start value of -1
     * lies left of every bar drawn at a non-negative x.
     */
    private boolean ifUp = true;
    //滑动点触摸说明-----------------------------------------------------------------------------结束

    public interface SleepListener {
        /**
         * Same timing as SportListener.getData, but it is fed from drawSleepView.
         */
        void getData(MiHistogramSleepData mSlectedDate);

        void onTouchUp();
    }

    public MiHistogramSportView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The paints are created in both constructors, ahead of any onDraw.
        init();
    }

    public MiHistogramSportView(Context context) {
        super(context);
        init();
    }

    //对外方法-----------------------------------------------------------------------------开始
    /**
     * 输入运动数据信息
     */
    public void setSportData(ArrayList<MiHistogramSportData> dataList) {
        // For a null or empty list the stored list and target stay as before, while the mode
        // switch and redraw below still happen.
        if (dataList != null && !dataList.isEmpty()) {
            this.mSportList = dataList;
            target = 6000f;
            for (MiHistogramSportData tmp : mSportList) {
                // The target starts at 6000 for each list. Each step above it sets it to 1.25
                // times that step, so the tallest bar fills about 80% of the height: a step of
                // 8000 gives a target of 10000.
                if (tmp.getStep() > target) {
                    // Later steps are compared with the raised target. Steps of 6500 then 7000
                    // give 8125, so the 7000 bar stands about 86% high.
                    target = (float) (tmp.getStep() * 1.25);
                }
            }
        }
        // The mode is set even when the list was rejected. With no stored sport list, only the
        // background is drawn.
        mViewType = TYPE_SPORT;
        invalidate();
    }

    /**
     * 输入睡眠数据信息
     */
    public void setSleepData(ArrayList<MiHistogramSleepData> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            this.mSleepList = dataList;
            // The span is the last segment's end minus the first segment's start, with the list
            // taken in time order. A first start of 60 and a last end of 540 give 480 minutes. The
            // difference is used as is, with no adjustment when it is negative.
            SLEEP_DURATION = mSleepList.get(mSleepList.size() - 1).getEndTime() - mSleepList.get(0).getStartTime();
        }
        mViewType = TYPE_SLEEP;
        invalidate();
    }
    //对外方法-----------------------------------------------------------------------------结束

    //控件初始化方法-----------------------------------------------------------------------------开始
    private void init() {
        //初始化背景颜色
        paint_background = new Paint();
        paint_background.setStrokeWidth(STROKE_WIDTH);
        // This COLOR_BACKGROUND has alpha FF, so the background fully covers whatever is behind
        // the view.
        paint_background.setColor(COLOR_BACKGROUND);
        paint_background.setStyle(Paint.Style.FILL);
        paint_background.setAntiAlias(true);
        //初始化柱状图颜色
        paint_columnar = new Paint();
        paint_columnar.setStrokeWidth(STROKE_WIDTH);
        // Only a starting color, since every bar sets its own color before it is drawn.
        paint_columnar.setColor(COLOR_BLUE_UNSELECT);
        paint_columnar.setStyle(Paint.Style.FILL);
        paint_columnar.setAntiAlias(true);
    }
    //控件初始化方法-----------------------------------------------------------------------------结束

    //绘制方法-----------------------------------------------------------------------------开始
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spec sizes are stored directly rather than the measured dimensions, so under an AT_MOST
        // spec they are the parent's limit. All drawing scales against them.
        mViewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * The background goes first, so the bars are painted over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        switch (mViewType) {
            case TYPE_SPORT:
                drawSportView(canvas);
                break;
            case TYPE_SLEEP:
                drawSleepView(canvas);
                break;
        }
    }

    /**
     * 绘制运动
     */
    public void drawSportView(Canvas canvas) {
        // A single RectF is reset and drawn for each bar in turn.
        RectF mRectF = new RectF();
        if (mSportList != null && !mSportList.isEmpty()) {
            for (MiHistogramSportData tmp : mSportList) {
                //设置单个柱图片点击变色
                float left, right;
                // Times are minutes since midnight and scale against one day, 1440 minutes, so a
                // time of 720 (noon) lands at mid-width.
                left = tmp.getStartTime() / SPORT_DURATION * mViewWidth;
                right = tmp.getEndTime() / SPORT_DURATION * mViewWidth;
                // The range is inclusive at both ends, so a shared edge matches two bars.
                if (left <= touchX && touchX <= right) {
                    paint_columnar.setColor(COLOR_BLUE_SELECT);
                    // Called only while pressed, and from drawing, so it repeats on each redraw.
                    if (sportListener != null && !ifUp) {
                        sportListener.getData(tmp);
                    }
                } else {
                    paint_columnar.setColor(COLOR_BLUE_UNSELECT);
                }
                // The bar's top is the height scaled by one minus step over target. Example:
                // height 400, step 9000 and target 12000 give a top of 100, so the bar fills three
                // quarters of the height.
                mRectF.set(left, mViewHeight * (1 - tmp.getStep() / target), right, mViewHeight);
                canvas.drawRect(mRectF, paint_columnar);
            }
        }
    }

    /**
     * 绘制睡眠
     */
    public void drawSleepView(Canvas canvas) {
        RectF mRectF = new RectF();
        if (mSleepList != null && !mSleepList.isEmpty()) {
            for (MiHistogramSleepData tmp : mSleepList) {
                // The left margin is 16dp in pixels, and bars use the width that remains.
                int  leftR = dip2px(getContext(),16);
                float left, right;
                // The offset from the first start is taken as a plain difference. With a first
                // start of 60, a span of 480 and a segment start of 180, the left edge lies 120 /
                // 480 of the usable width past the margin.
                left = (tmp.getStartTime() - mSleepList.get(0).getStartTime()) / SLEEP_DURATION *  (mViewWidth-leftR)+leftR;
                right = (tmp.getEndTime() - mSleepList.get(0).getStartTime()) / SLEEP_DURATION * (mViewWidth-leftR)+leftR;
                float high;
                // Same inclusive hit test as drawSportView.
                if (left <= touchX && touchX <= right) {
                    if (tmp.getSleepType()) {
                        paint_columnar.setColor(COLOR_DSELLP_SELECT);
                    } else {
                        paint_columnar.setColor(COLOR_LSELLP_SELECT);
                    }
                    if (sleepListener != null && !ifUp) {
                        sleepListener.getData(tmp);
                    }
                } else {
                    if (tmp.getSleepType()) {
                        paint_columnar.setColor(COLOR_DSELLP_UNSELECT);
                    } else {
                        // Unselected bars whose getSleepType is false use COLOR_BLUE_UNSELECT,
                        // which has the same value as COLOR_LSELLP_UNSELECT.
                        paint_columnar.setColor(COLOR_BLUE_UNSELECT);
                    }
                }
                if (tmp.getSleepType()) {
                    // A true getSleepType gives a bar 70% of the view height, starting at 30% from
                    // the top. The others take the lower half.
                    high = mViewHeight * 0.3f;
                } else {
                    high = mViewHeight * 0.5f;
                }
                // Writes one log line per bar on each redraw, including redraws caused by finger
                // moves.
                Log.i("histo_dev", "s:" + left + " e:" + right + " h:" + high);
                mRectF.set(left, high, right, mViewHeight);
                canvas.drawRect(mRectF, paint_columnar);
            }
        }
    }

    private void drawBackground(Canvas canvas) {
        // The closed path covers the full view bounds, so filling it paints the whole view.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(mViewWidth, 0);
        path.lineTo(mViewWidth, mViewHeight);
        path.lineTo(0, mViewHeight);
        path.close();
        paint_background.setColor(COLOR_BACKGROUND);
        canvas.drawPath(path, paint_background);
    }
    //绘制方法-----------------------------------------------------------------------------结束

    //点击事件说明-----------------------------------------------------------------------------开始
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN and MOVE store x and redraw so the hit test runs. UP and CANCEL clear the pressed
        // flag and notify both listeners, but do not redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ifUp = false;
                touchX = event.getX();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ifUp = true;
                if (sleepListener != null) {
                    sleepListener.onTouchUp();
                }
                if (sportListener != null) {
                    sportListener.onTouchUp();
                }
                break;
        }
        // Claiming every event keeps the rest of the gesture, MOVE through UP, coming to this
        // view.
        return true;
    }
    //点击事件说明-----------------------------------------------------------------------------结束

    //工具方法-----------------------------------------------------------------------------开始
    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 5 dp at
        // density 1.5 is 7.5, which becomes 8.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        // Rounds the same way when converting back: 100 px at density 3 is 33.33, which becomes
        // 33.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    //工具方法-----------------------------------------------------------------------------结束
}
