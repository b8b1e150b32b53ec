package com.ixvirex.chuanyin.add;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * A vertical selector. Rows scroll and fling like a list; the row in the middle is the selected
 * one. When a scroll or fling comes to rest, the row under the middle snaps into place, becomes
 * the selection and both listeners are told. Rows must all be as high as the first.
 */
public class TosGallery extends TosAdapterView<ListAdapter> {

    public interface OnEndFlingListener {
        void onEndFling(TosGallery v);
    }

    private OnEndFlingListener mOnEndFlingListener;
    private int mSelectedPosition = 0;

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        // Top and bottom padding let the first and last rows reach the middle; rows stay
        // visible there.
        setClipToPadding(false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    int middle = getHeight() / 2;
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i).getBottom() > middle) {
                            select(getFirstVisiblePosition() + i);
                            break;
                        }
                    }
                    if (mOnEndFlingListener != null) {
                        mOnEndFlingListener.onEndFling(TosGallery.this);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
    }

    public void setOnEndFlingListener(OnEndFlingListener listener) {
        mOnEndFlingListener = listener;
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    /**
     * Puts the row at the given position in the middle at once and makes it the selection.
     * animate is accepted as callers pass it; the move is not animated.
     */
    public void setSelection(int position, boolean animate) {
        select(Math.max(0, Math.min(position, getCount() - 1)));
    }

    private void select(int position) {
        mSelectedPosition = position;
        // The listener runs first: it may change the adapter's data, and the placement below
        // must be the last layout request.
        if (mOnItemSelectedListener != null) {
            View view = getChildAt(position - getFirstVisiblePosition());
            mOnItemSelectedListener.onItemSelected(this, view, position,
                    getAdapter().getItemId(position));
        }
        setSelectionFromTop(position, getPaddingTop() - getListPaddingTop());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ListAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        View row = adapter.getView(0, null, this);
        row.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int padding = (h - row.getMeasuredHeight()) / 2;
        setPadding(0, padding, 0, padding);
        // Resolves the new padding at once: left to the next measure, resolving it makes the list
        // keep its rows where they are and drop a selection made in between.
        getPaddingLeft();
        setSelectionFromTop(mSelectedPosition, padding - getListPaddingTop());
    }
}
