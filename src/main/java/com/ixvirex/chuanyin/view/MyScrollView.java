/*
 * Horizontal scroll container that drives a MySportsColumnar chart. On each scroll change it turns
 * the offset into a column index, highlights that column, and tells a listener whether it reached
 * the left end, the right end or the middle. addColumnar links the chart and jumps to the far
 * right after a short delay. startScrollerTask polls the offset every 100 ms and, once it stops
 * changing, snaps it to a whole column.
 */
package com.ixvirex.chuanyin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView {

    public OnScrollListener1 onScrollListener;
    private MySportsColumnar columnar;
    /**
     * Delay in milliseconds for both the first right scroll and each stop-detection poll.
     */
    private int newCheck = 100;
    private int initialPosition;

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The end checks use the last child's edges. onScrollListener is called without a null
        // check, so it must be set before the first scroll.
        View view = getChildAt(getChildCount() - 1);

        if (columnar != null) {
            // Float division then truncation: item width 31 and l 100 give 3.22, so column 3.
            columnar.selectColumn((int) (l / (columnar.getItemWidth())));
        }

        // At the left end the index is also forced to 0.
        if (view.getLeft() - getScrollX() == 0) {
            onScrollListener.onLeft();
            Log.d("TAG", "最左边");
            if (columnar != null) {
                columnar.selectColumn(0);
            }
        } else if ((view.getRight() - (this.getWidth() + getScrollX())) == 0) {
            onScrollListener.onRight();
            Log.d("TAG", "最右边");
        } else {
            onScrollListener.onScroll();
            Log.d("TAG", "中间");
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollListener(OnScrollListener1 listener) {
        Log.i("ListenerTrace","onScrollListener = " + listener);
        onScrollListener = listener;
    }

    public interface OnScrollListener1 {
        public void onLeft();// 滚动到最左边所做的操作

        public void onRight();// 滚动到最右边所做的操作

        public void onScroll();// 滚动到中间所做的操作
    }

    public void addColumnar(MySportsColumnar columnar) {
        this.columnar = columnar;
        Log.i("ScrollTrace", "fullScroll");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        }, newCheck);
    }

    private Runnable scrollerTask = new Runnable() {
        public void run() {

            int newPosition = MyScrollView.this.getScrollX();
            // Two equal readings 100 ms apart mean scrolling has stopped; otherwise the current
            // offset is stored and the check runs again.
            if (initialPosition - newPosition == 0
                    && MyScrollView.this.columnar != null) {// has stopped

                Log.i("ScrollTrace", "newPosition:" + newPosition
                        + " width:" + (MyScrollView.this.columnar.getItemWidth()) + " moveTo:" + (int) ((newPosition)
                        / (MyScrollView.this.columnar.getItemWidth()) * (MyScrollView.this.columnar.getItemWidth())));
                // Snaps down to a whole column: offset 100 with width 31 gives (int)3.22 = 3, and
                // 3 * 31 = 93.
                MyScrollView.this.scrollTo((int) ((int) ((newPosition)
                        / (MyScrollView.this.columnar.getItemWidth())) * (MyScrollView.this.columnar.getItemWidth())),
                        MyScrollView.this.getScrollY());

            } else {
                MyScrollView.this.initialPosition = MyScrollView.this.getScrollX();
                MyScrollView.this.postDelayed(scrollerTask, newCheck);
            }
        }
    };

    public void startScrollerTask() {

        initialPosition = MyScrollView.this.getScrollX();
        MyScrollView.this.postDelayed(scrollerTask, newCheck);
    }

}
