/*
 * Draws a horizontally scrollable row of step-count bars, each labelled with its start and end
 * time, and selects the bar under the view's horizontal center. onMeasure turns the view width,
 * bar width, gap and list size into left and right scroll limits. onDraw lays out every bar from
 * the shared offset mMoveLen. Touch events move mMoveLen directly while a finger drags. On release
 * a Scroller flings, and computeScroll feeds its position back into mMoveLen, pulls it back inside
 * the limits and snaps it to the nearest bar. The listener is told which bar is selected during
 * each draw.
 */
package com.lemon.cx.micolumnar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixvirex.chuanyin.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日常活动柱状选择器
 * 
 */
public class MiSportSectionColumnarView extends View {
    // 柱状图宽度

    private int mColumnarWidth = COLUMNAR_WIDTH_DAY;
    // 分隔线宽度
    private int separationLineWidth = 100;

    private static final int COLUMNAR_WIDTH_DAY = 116;
    private static final int COLUMNAR_WIDTH_WEEK = 210;
    private static final int COLUMNAR_WIDTH_MONTH = 290;
    private static final int MAX_COLUMNAR = 4;

    public static final int TYPE_DAY = 0;

    public static final int TYPE_WEEK = 1;

    public static final int TYPE_MONTH = 2;

    private static final int TRIANGLE_WIDTH_DAY = 20;
    private static final int TRIANGLE_WIDTH_WEEK = 25;
    private static final int TRIANGLE_WIDTH_MONTH = 30;
    private static final int TRIANGLE_HEIGHT = 20;

    private Calendar today;

    /**
     * Height of the white strip along the bottom that holds the time labels; every bar stands on
     * its top edge.
     */
    private static final int BOTTOM_BAR_HEIGHT = 84;
    /**
     * Placeholder list built in init; it is what mDataList shows until setData replaces it.
     */
    private ArrayList<MiSportSectionColumnarData> mDataList_DAY;

    /**
     * List currently drawn, one bar per entry from left to right; its size sets rightBorder in
     * onMeasure.
     */
    private ArrayList<MiSportSectionColumnarData> mDataList;

    /**
     * Measured size in pixels, taken from the measure specs in onMeasure; drawing uses these
     * values.
     */
    private int mViewWidth;

    private int mViewHeight;

    private Resources res;

    private String week_str[];

    private String month_str[];

    /**
     * Offset that centers the first bar, and the largest offset the view settles at. Example:
     * width 1080, bar 116, gap 100 gives 540 - 100 - 58 = 382.
     */
    private int leftBorder;

    /**
     * Offset that centers the last bar, and the smallest offset the view settles at. With 30 bars
     * at a pitch of 216 and width 1080: -(6480 - 540 - 58) = -5882.
     */
    private int rightBorder;

    /**
     * Runs in negated offsets: computeScroll sets mMoveLen to minus its x, so its bounds are
     * -leftBorder to -rightBorder.
     */
    private Scroller mScroller;

    private int mMinimumVelocity;

    private int mMaximumVelocity;

    private VelocityTracker mVelocityTracker;

    private Paint paint_background;

    private Paint paint_columnar;

    private Paint paint_text;

    private Paint broken_line;

    private static final int BROKEN_LINE_WIDTH = 3;

    private static final int TEXT_SIZE = 35;

    private static final int DEFAULT_TARGET_STEP = 6000;

    private static final String TEST_TEXT = "00/00";

    private int unselect_color = COLOR_BLUE_UNSELECT;

    private int select_color = COLOR_BLUE_SELECT;

    private int broken_line_color = COLOR_BROKEN_LINE;

    private int background_color = COLOR_BACKGROUND;

    private int text_color = COLOR_TEXT;

    /**
     * Finger x that the current drag is measured from; set on down and again whenever doMove
     * rebases at the left limit.
     */
    private float mLastX = 0;

    /**
     * Offset at the last release, scroll step or rebase; doMove adds the finger's travel to it,
     * and fling starts from its negation.
     */
    private float mLastMoveLen = 0;

    /**
     * Horizontal shift added to every bar's x. With default sizes, bar i's slot starts at mMoveLen
     * + 216 * i, with the gap first and then the bar.
     */
    private float mMoveLen = 0;

    private OnSportSectionColumnarChangeListener listener;

    /**
     * True from down until up or cancel; while it is set, computeScroll neither pulls back nor
     * snaps.
     */
    private boolean mDragging = false;

    private int type = TYPE_DAY;

    /**
     * Divisor applied to each step count before scaling; nothing in this class changes it from 1.
     */
    private int times = 1;

    /**
     * Set by onMeasure, so onDraw draws nothing until the sizes and borders exist.
     */
    private boolean inited = false;

    private int target_step = DEFAULT_TARGET_STEP;

    /**
     * Floor for max_step, computed once from the default target as 12000; setTargetStep never
     * changes it.
     */
    private int top_step = target_step * 2;

    /**
     * Step count that fills the whole bar area; a bar with half this count reaches half height.
     */
    private int max_step = target_step * 2;

    private static final int COLOR_BLUE_UNSELECT = 0x4dffffff;

    private static final int COLOR_BLUE_SELECT = 0x7fffffff;

    private static final int COLOR_BROKEN_LINE = 0xffffa500;

    private static final int COLOR_BACKGROUND = 0xff33b5e5;

    private static final int COLOR_TEXT = 0xffbfbfbf;

    public MiSportSectionColumnarView(Context context) {
        super(context);
        init(context);
    }

    public MiSportSectionColumnarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);

        today = Calendar.getInstance();

        mDataList_DAY = new ArrayList<MiSportSectionColumnarData>();
        // Thirty placeholder entries give onMeasure a list size before setData is called, with
        // times onDraw can label.
        for (int i = 0; i < 30; i++) {
            mDataList_DAY.add(new MiSportSectionColumnarData("0000", "0000", 0, 1.0f, 0));
        }
        mDataList = mDataList_DAY;

        res = context.getResources();
        week_str = res.getStringArray(R.array.week);
        month_str = res.getStringArray(R.array.month);

        final ViewConfiguration configuration =
                ViewConfiguration.get(context);
        // Fling thresholds in pixels per second, scaled for the display; the release velocity in
        // onTouchEvent is compared against them.
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();

        paint_background = new Paint();
        paint_background.setStrokeWidth(mColumnarWidth * 0.1f);
        paint_background.setColor(background_color);
        paint_background.setStyle(Paint.Style.FILL);
        paint_background.setAntiAlias(true);

        paint_columnar = new Paint();
        paint_columnar.setStrokeWidth(mColumnarWidth * 0.1f);
        paint_columnar.setColor(unselect_color);
        paint_columnar.setStyle(Paint.Style.FILL);
        paint_columnar.setAntiAlias(true);

        paint_text = new Paint();
        paint_text.setColor(text_color);
        paint_text.setTextSize(TEXT_SIZE);

        broken_line = new Paint();
        broken_line.setAntiAlias(true);
        broken_line.setStyle(Paint.Style.STROKE);
        broken_line.setColor(broken_line_color);
        broken_line.setStrokeWidth(BROKEN_LINE_WIDTH);
        PathEffect effects =
                new DashPathEffect(new float[] {
                        5, 5, 5, 5
                }, 10);
        broken_line.setPathEffect(effects);
    }

    public void setListener(OnSportSectionColumnarChangeListener listener) {
        this.listener = listener;
    }

    public void setColumnarWidth(int width) {
        // Only widths wider than a "00/00" label at TEXT_SIZE are accepted. Smaller values are
        // ignored. A new width is measured again, so the borders follow it.
        if (width > paint_text.measureText(TEST_TEXT)) {
            mColumnarWidth = width;
            requestLayout();
            invalidate();
        }
    }

    public int getColumnarWidth() {
        return mColumnarWidth;
    }

    public void setTargetStep(int target) {
        target_step = target;

        // For a positive target, these branches leave max_step at the larger of top_step and twice
        // the target. Example: 8000 raises it to 16000, a later 7000 lowers it to 14000, and 5000
        // resets it to 12000. A target of zero or less is stored as 0 and leaves max_step
        // unchanged.
        if (target <= 0) {
            target_step = 0;
        } else if (target < top_step / 2) {
            max_step = top_step;
        } else if ((target * 2) > max_step) {
            max_step = target * 2;
        } else if (max_step > top_step && max_step > target * 2) {
            max_step = target * 2;
        }

        invalidate();
    }

    /**
     * Replaces View's version without calling it; the color reaches the canvas only through
     * drawBackground and as the label color of the selected bar.
     */
    @Override
    public void setBackgroundColor(int color) {
        background_color = color;
        invalidate();
    }

    public int getBackgroundColor() {
        return background_color;
    }

    public int getTargetStep() {
        return target_step;
    }

    public void setData(ArrayList<MiSportSectionColumnarData> data) {
        // Swaps the list. It does not invalidate; the view is measured again, so the borders
        // follow the list's size.
        mDataList = data;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);

        leftBorder =
                mViewWidth / 2 - separationLineWidth - mColumnarWidth / 2;
        rightBorder =
                -(mDataList.size() * (mColumnarWidth + separationLineWidth)
                        - mViewWidth / 2 - mColumnarWidth / 2);

        inited = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("ColumnarView", "onDraw");
        if (inited) {
            drawBackground(canvas);
            drawColumnar(canvas);
        }
    }

    private void drawBackground(Canvas canvas) {
        Path background = new Path();
        background.moveTo(0, 0);
        background.lineTo(mViewWidth, 0);
        background.lineTo(mViewWidth, mViewHeight);
        background.lineTo(0, mViewHeight);
        background.close();
        // The color is set again on each draw because setBackgroundColor only updates the field,
        // and this same paint is later switched to white for the bottom strip.
        paint_background.setColor(background_color);
        canvas.drawPath(background, paint_background);

        Path bottom = new Path();
        bottom.moveTo(0, mViewHeight - BOTTOM_BAR_HEIGHT);
        bottom.lineTo(mViewWidth, mViewHeight - BOTTOM_BAR_HEIGHT);
        bottom.lineTo(mViewWidth, mViewHeight);
        bottom.lineTo(0, mViewHeight);
        bottom.close();
        paint_background.setColor(Color.WHITE);
        canvas.drawPath(bottom, paint_background);
    }

    private void drawColumnar(Canvas canvas) {
        for (int i = 0; i < mDataList.size(); i++) {
            RectF rect = new RectF();
            // Bar i starts after i bars and i + 1 gaps, so every bar, including the first, has a
            // gap to its left.
            float left = mMoveLen
                    + mColumnarWidth * i + separationLineWidth * (i + 1);

            // The top edge scales the step count against max_step over the height above the bottom
            // strip. Example: height 684, max_step 12000, step 6000 gives (1 - 0.5) * 600 = 300.
            rect.set(
                    left,
                    (1 - (mDataList.get(i).getStep()) / times * 1.0f / max_step)
                            * (mViewHeight - BOTTOM_BAR_HEIGHT),
                    mMoveLen + mColumnarWidth * i
                            + separationLineWidth * (i + 1) + mColumnarWidth,
                    mViewHeight - BOTTOM_BAR_HEIGHT);

            // Both branches pick the bar whose slot, gap then bar, covers the view's center,
            // computed as (width / 2 - mMoveLen) / pitch, truncated. Example: width 1080 and
            // offset 382 give 158 / 216 = 0, the first bar. The listener hears that bar on every
            // draw, so it can receive the same data many times.
            if (mMoveLen > 0) {
                if ((int) ((mViewWidth / 2 - mMoveLen) / (mColumnarWidth + separationLineWidth)) != i) {
                    paint_columnar.setColor(unselect_color);
                    paint_text.setColor(text_color);
                } else {
                    paint_columnar.setColor(select_color);
                    paint_text.setColor(background_color);
                    if (listener != null) {
                        listener.onChange(mDataList.get(i));
                    }
                }

            } else if ((int) ((-mMoveLen + mViewWidth / 2) / (mColumnarWidth + separationLineWidth)) != i) {
                paint_columnar.setColor(unselect_color);
                paint_text.setColor(text_color);
            } else {
                paint_columnar.setColor(select_color);
                paint_text.setColor(background_color);
                if (listener != null) {
                    listener.onChange(mDataList.get(i));
                }
            }

            canvas.drawRect(rect, paint_columnar);

            // Start and end times are read as four-character HHMM strings and shown as
            // HH:MM~HH:MM; each string needs at least four characters or substring throws. The
            // placeholders show 00:00~00:00.
            String date_tmp =
                    mDataList.get(i).getStarttime().substring(0, 2) + ":"
                            + mDataList.get(i).getStarttime().substring(2, 4)
                            + "~"
                            + mDataList.get(i).getEndtime().substring(0, 2)
                            + ":"
                            + mDataList.get(i).getEndtime().substring(2, 4);
            float text_width = paint_text.measureText(date_tmp);
            // Centered under its bar, 25 px above the view's bottom, inside the white strip.
            canvas.drawText(date_tmp, mMoveLen + mColumnarWidth * i
                    + separationLineWidth * (i + 1) + mColumnarWidth / 2
                    - text_width / 2,
                    mViewHeight - 25, paint_text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Obtained on the first event and reused after that; down and up both clear it.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                mLastX = event.getX();

                // A down stops any fling or snap, so a touch freezes the bars where they are.
                if (!mScroller.isFinished()) {
                    Log.i("ColumnarView", "isFinished:1");
                    mScroller.abortAnimation();
                }
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(event);
                break;

            case MotionEvent.ACTION_MOVE: {
                doMove(event);
                break;
            }

            case MotionEvent.ACTION_UP: {
                mDragging = false;
                // Saved so the fling starts from where the drag left the bars.
                mLastMoveLen = mMoveLen;
                // Velocity in pixels per second, capped at the system maximum.
                mVelocityTracker.computeCurrentVelocity(1000,
                        mMaximumVelocity);
                int velocityX = (int) mVelocityTracker.getXVelocity();

                if (Math.abs(velocityX) > mMinimumVelocity) {
                    // Negated because the scroller runs in negated offsets: a rightward swipe
                    // lowers its x, which raises mMoveLen.
                    fling(-velocityX);
                } else {
                    Log.i("ColumnarView", "in veloc small:" + mMoveLen);
                    // A slow release still starts a short fling, so computeScroll runs and can
                    // pull back and snap to a bar.
                    fling(100);
                }

                mVelocityTracker.clear();

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mDragging = false;
                mLastMoveLen = mMoveLen;

                if (!mScroller.isFinished()) {
                    Log.i("ColumnarView", "isFinished:2");
                    mScroller.abortAnimation();
                }
                // Settles from where the drag left the columns, as a slow release does.
                fling(100);
                break;
            }
        }

        return true;
    }

    private void doMove(MotionEvent event) {
        // The drag is measured from the offset saved at the last release or scroll step, and is
        // rebased to the finger and the offset kept past the left limit. There is no right limit
        // while dragging.
        float len = event.getX() - mLastX + mLastMoveLen;

        if (len <= leftBorder) {
            mMoveLen = len;
            invalidate();
        } else {
            mLastX = event.getX();
            mLastMoveLen = mMoveLen;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            Log.i("ColumnarView", "computeScroll:yes");
            // mLastMoveLen follows too, so a later drag or fling starts from this position.
            mMoveLen = -mScroller.getCurrX();
            mLastMoveLen = mMoveLen;

            // Past the last bar, a 100 ms scroll returns to -rightBorder; before the first bar, to
            // -leftBorder. Each distance is the gap to that limit, so currX plus it lands exactly
            // on the limit.
            if (mScroller.getCurrX() > -rightBorder && !mDragging) {
                mScroller.startScroll(mScroller.getCurrX(), 0,
                        -(mScroller.getCurrX() + rightBorder), 0, 100);
            } else if (mScroller.getCurrX() < -leftBorder && !mDragging) {
                mScroller.startScroll(mScroller.getCurrX(), 0,
                        -mScroller.getCurrX() - leftBorder, 0, 100);
            }
            // Each frame asks for the next one, which calls computeScroll again until the scroller
            // finishes.
            postInvalidate();
        } else {
            Log.i("ColumnarView", "computeScroll:no");
            // 滚动结束后对齐到最近的柱子
            // Not while a finger holds the columns. The remainder is taken in 0..pitch-1 whatever
            // its sign, so a stop a few pixels past a column snaps back to it.
            if ((mScroller.getCurrX() + leftBorder)
                    % (mColumnarWidth + separationLineWidth) != 0 && !mDragging) {
                // Let d be currX + leftBorder, a multiple of 216 when a bar is centered. Let r be
                // (d - 158) reduced into 0..215; the move is 58 - r. Example: d = 216k + 10 gives
                // r = 68 and a move of -10, back to 216k. d = 216k + 160 gives r = 2 and a move of
                // +56, on to 216(k + 1).
                mScroller.startScroll(mScroller.getCurrX(), 0,
                        -(((mScroller.getCurrX() + leftBorder - mColumnarWidth / 2 - separationLineWidth)
                                % (mColumnarWidth + separationLineWidth) + mColumnarWidth + separationLineWidth)
                                % (mColumnarWidth + separationLineWidth))
                                + mColumnarWidth / 2, 0, 100);
                postInvalidate();
            }
        }

        super.computeScroll();
    }

    private void fling(int velocityX) {
        // Starts from the saved offset, negated. Scroller keeps the end position within
        // -leftBorder to -rightBorder, and the vertical range is zero.
        mScroller.fling((int) -mLastMoveLen, 0,
                velocityX, 0, -leftBorder, -rightBorder, 0, 0);
        invalidate();
    }

    private void flingToEnd() {
        // Same bounds, but it starts at the position that centers the last bar and uses a small
        // fixed velocity.
        mScroller.fling(-rightBorder, 0,
                100, 0, -leftBorder, -rightBorder, 0, 0);
        invalidate();
    }
}
