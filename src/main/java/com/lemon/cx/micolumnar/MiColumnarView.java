package com.lemon.cx.micolumnar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 运动柱状图: the step chart with day, week and month columns. It draws through a
 * MiSleepColumnarView, which already scrolls, groups days into weeks and months and labels them:
 * each day goes in as a sleep column whose bar value is the steps, with the calories and the
 * distance in metres in the two other summed fields, and comes back out as a MiColumnarData.
 */
public class MiColumnarView extends FrameLayout {

	private MiSleepColumnarView mView;

	public MiColumnarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mView = new MiSleepColumnarView(context);
		addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setData(ArrayList<MiColumnarData> data) {
		ArrayList<MiSleepColumnarData> list = new ArrayList<MiSleepColumnarData>();
		for (MiColumnarData tmp : data) {
			list.add(new MiSleepColumnarData(tmp.getDate(), tmp.getStep(), tmp.getCalories(),
					Math.round(tmp.getKilometer() * 1000), 0, 0));
		}
		mView.setData(list);
	}

	@Override
	public void setBackgroundColor(int color) {
		mView.setBackgroundColor(color);
	}

	public void setListener(final OnColumnarChangeListener listener) {
		mView.setListener(new OnSleepColumnarChangeListener() {
			@Override
			public void onChange(MiSleepColumnarData data) {
				listener.onChange(new MiColumnarData(data.getDate(), data.getSleeptime(),
						data.getlSleeptime() / 1000f, data.getdSleeptime()));
			}
		});
	}

	public void setColumnarType(int type) {
		mView.setColumnarType(type);
	}
}
