/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshScrollView, which no registry
 * serves in the form this app calls. Written from the app's callers: a ScrollView (one child, as
 * usual) that, pulled down from its top, slides the child down and shows a header of three
 * choices (left, middle, right) in the colour set by setPullHeaderColor. The choice under the
 * finger is lit; releasing past the threshold reports it to the OnSelectListener (0, 1 or 2).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends ScrollView {
    private static final String[] CHOICES = {"Cancel", "Sync band", "Upload"};

    private PullToRefreshBase.OnSelectListener mListener;
    private final Paint mHeaderPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private final float mThreshold;
    private float mDownY;
    private boolean mPulling;
    private float mPull;
    private int mSelected = 1;

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = 60 * density;
        mHeaderPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnSelectListener(PullToRefreshBase.OnSelectListener listener) {
        mListener = listener;
    }

    /**
     * A colour as Color.parseColor reads it, e.g. "#1285d8".
     */
    public void setPullHeaderColor(String color) {
        mHeaderPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling || startPull(ev)) {
                    mPull = Math.max(0, (ev.getY() - mDownY) / 2);
                    mSelected = Math.min(2, Math.max(0, (int) (ev.getX() * 3 / getWidth())));
                    moveChild(mPull);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    boolean selected = ev.getActionMasked() == MotionEvent.ACTION_UP && mPull >= mThreshold;
                    mPulling = false;
                    mPull = 0;
                    moveChild(0);
                    if (selected && mListener != null) {
                        mListener.onSelected(mSelected);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A pull starts when the view is at its top and the finger has moved down past the touch slop.
     */
    private boolean startPull(MotionEvent ev) {
        if (getScrollY() == 0 && ev.getY() - mDownY > mTouchSlop) {
            mPulling = true;
            mDownY = ev.getY();
        }
        return mPulling;
    }

    private void moveChild(float y) {
        View child = getChildAt(0);
        if (child != null) {
            child.setTranslationY(y);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPull <= 0) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), mPull, mHeaderPaint);
        float baseline = mPull / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        for (int i = 0; i < CHOICES.length; i++) {
            boolean lit = i == mSelected && mPull >= mThreshold;
            mTextPaint.setColor(lit ? Color.WHITE : 0x99FFFFFF);
            mTextPaint.setTypeface(lit ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(CHOICES[i], getWidth() * (2 * i + 1) / 6f, baseline, mTextPaint);
        }
    }
}
