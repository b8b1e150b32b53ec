/*
 * Builds centered TextView rows for a string array, all of one pixel height converted from dp in
 * the constructor. SetSelecttion only records the current row, and each getView styles that row
 * white at size 24 and the others translucent at size 18. Rows already on screen keep their old
 * style until getView runs for them again.
 */
package com.ixvirex.chuanyin.info;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Text rows of a WheelView, all of one height; the selected row is drawn larger and opaque.
 */
public class WheelTextAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mData;
    private int mHeight;
    private int mSelection = 0;

    public WheelTextAdapter(Context context, String[] data, int heightDp) {
        mContext = context;
        mData = data;
        // Rounds dp to pixels: 40 dp at density 1.5 gives 40*1.5+0.5 = 60.5, which is cast to 60.
        mHeight = (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void SetSelecttion(int position) {
        mSelection = position;
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            // The height is set only when a view is created; recycled views already carry it.
            textView.setHeight(mHeight);
        }
        textView.setText(mData[position]);
        if (position == mSelection) {
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(24);
        } else {
            // 0x99ffffff is white at alpha 0x99, about 60% opaque.
            textView.setTextColor(0x99ffffff);
            textView.setTextSize(18);
        }
        return textView;
    }
}
