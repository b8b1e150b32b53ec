package com.ixvirex.chuanyin.add;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Base of the selector views: a ListView that reports its selected item through its own
 * listener type. T names the kind of adapter it shows.
 */
public abstract class TosAdapterView<T extends Adapter> extends ListView {

    public interface OnItemSelectedListener {
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }

    OnItemSelectedListener mOnItemSelectedListener;

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }
}
