/*
 * Draws a horizontally scrolling bar chart of sleep records over a fixed window of the last 30
 * days ending today, with one bar per day, week or month. Records passed to setData overwrite
 * matching placeholder days, and the week and month lists are then rebuilt by summing runs of
 * days; mDataList points at whichever list the current type shows. onMeasure must run before
 * anything is drawn, since it fixes the view size and the limits on the horizontal offset
 * mMoveLen, and onDraw does nothing until then. Drags change mMoveLen directly, while a release
 * hands it to a Scroller whose x is the negated offset; computeScroll copies that x back, bounces
 * it inside the limits and snaps a bar under the centre. The bar under the centre is drawn
 * highlighted and reported to the listener on every draw.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class MiSleepColumnarView extends View {

	/**
	 * The list being drawn; it is always the same object as one of the three lists below, chosen
	 * by type.
	 */
	private ArrayList<MiSleepColumnarData> mDataList;
	/**
	 * Always 30 entries, one per day from 29 days ago to today, built in init; setData only
	 * changes their values, never their dates or count.
	 */
	private ArrayList<MiSleepColumnarData> mDataList_DAY;
	/**
	 * Rebuilt from the day list whenever that list changes, so each entry holds the sums for its
	 * group of days and starts as a copy of the group's first day.
	 */
	private ArrayList<MiSleepColumnarData> mDataList_WEEK;
	private ArrayList<MiSleepColumnarData> mDataList_MONTH;

	/**
	 * Called from drawColumnar with the bar under the centre, once per draw.
	 */
	private OnSleepColumnarChangeListener listener;

	private Resources res;

	/**
	 * Weekday names are read by Calendar.DAY_OF_WEEK minus one, and month names by Calendar.MONTH.
	 */
	private String[] week_str;
	private String[] month_str;
	
	private int mViewWidth;
	private int mViewHeight;

	// 柱形图总宽度
	private int mColumnarWidth = COLUMNAR_WIDTH_DAY;
	/**
	 * Largest and smallest allowed mMoveLen. leftBorder centres the first bar, for example 540 - 4
	 * - 58 = 478 for a 1080 px view with day bars, since that bar's centre is then 4 + 58 + 478 =
	 * 540. rightBorder, normally negative, centres the last bar.
	 */
	private int leftBorder;
	private int rightBorder;

	// 分割线的宽度
	private int separationLineWidth = 4;

	// 灰色柱形图颜色；蓝色柱形图颜色
	private int unselect_color = COLOR_BLUE_UNSELECT;
	private int select_color = COLOR_BLUE_SELECT;
	private int broken_line_color = COLOR_BROKEN_LINE;
	private int background_color = COLOR_BACKGROUND;
	private int text_color = COLOR_TEXT;

	// 所有柱形图距离左边框边的距离(是变化量)
	private float mLastX = 0;
	/**
	 * mLastMoveLen is the offset a drag or fling starts from; mMoveLen is the offset drawn now.
	 * The Scroller holds -mMoveLen as its x.
	 */
	private float mLastMoveLen = 0;
	private float mMoveLen = 0;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Set while a finger is down, so computeScroll neither bounces nor snaps under it.
	 */
	private boolean mDragging = false;

	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private Paint paint_columnar;
	private Paint paint_text;
	private Paint paint_background;
	private Paint broken_line;
	private Calendar today;

	private static final int TRIANGLE_HEIGHT = 20;
	private static final int TRIANGLE_WIDTH_DAY = 20;
	private static final int TRIANGLE_WIDTH_WEEK = 25;
	private static final int TRIANGLE_WIDTH_MONTH = 30;

	private static final int BOTTOM_BAR_HEIGHT = 84;
	private static final int MAX_COLUMNAR = 30;
	private static final String TEST_TEXT = "00/00";
	private static final int COLOR_TEXT = 0xFFBFBFBF;
	private static final int COLOR_BLUE_SELECT = 0x7FFFFFFF;
	private static final int COLOR_BLUE_UNSELECT = 0x4DFFFFFF;
	private static final int COLOR_BACKGROUND = 0xFF33B5E5;
	private static final int COLOR_BROKEN_LINE = 0xFFFFA500;
	/**
	 * Bar widths per type; setColumnarType resets to these and drops any width given to
	 * setColumnarWidth.
	 */
	private static final int COLUMNAR_WIDTH_DAY = 116;
	private static final int COLUMNAR_WIDTH_WEEK = 210;
	private static final int COLUMNAR_WIDTH_MONTH = 290;
	private static final int DEFAULT_TARGET_STEP = 1000;
	private static final int BROKEN_LINE_WIDTH = 3;
	private static final int TEXT_SIZE = 35;

	public static final int TYPE_DAY = 0;
	public static final int TYPE_WEEK = 1;
	public static final int TYPE_MONTH = 2;

	private int type = TYPE_DAY;
	/**
	 * Days per bar for the current type (1, 7 or 30); drawColumnar divides a bar's summed sleep
	 * time by it, so bars show a per-day value.
	 */
	private int times = 1;
	private boolean inited = false;

	/**
	 * target_step places the dashed line, max_step is the value a full-height bar stands for, and
	 * top_step is the floor that setTargetStep keeps max_step at; only setData raises top_step.
	 */
	private int target_step = DEFAULT_TARGET_STEP;
	private int top_step = target_step * 2;
	private int max_step = target_step * 2;

	public MiSleepColumnarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MiSleepColumnarView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Offsets i + 1 - 30 run from -29 to 0 days, so the last of the 30 zeroed entries is today;
	 * the week and month lists are derived from them before the paints are set up.
	 */
	private void init(Context context) {
		mScroller = new Scroller(context);
		today = Calendar.getInstance();

		mDataList_DAY = new ArrayList<MiSleepColumnarData>();
		mDataList_WEEK = new ArrayList<MiSleepColumnarData>();
		mDataList_MONTH = new ArrayList<MiSleepColumnarData>();
		for (int i = 0; i < MAX_COLUMNAR; i++) {
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DAY_OF_MONTH, i + 1 - MAX_COLUMNAR);
			mDataList_DAY.add(new MiSleepColumnarData(date, 0, 0, 0, 0, 0));
		}
		mDataList = mDataList_DAY;

		mDataList_WEEK = turnDay2Week(mDataList_DAY);
		mDataList_MONTH = turnDay2Month(mDataList_DAY);

		res = context.getResources();
		week_str = res.getStringArray(R.array.week);
		month_str = res.getStringArray(R.array.month);

		final ViewConfiguration configuration = ViewConfiguration
				.get(context);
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
		paint_text.setAntiAlias(true);

		// 初始化虚线
		broken_line = new Paint();
		broken_line.setAntiAlias(true);
		broken_line.setStyle(Paint.Style.STROKE);
		broken_line.setColor(broken_line_color);
		broken_line.setStrokeWidth(BROKEN_LINE_WIDTH);
		// Dashes are 5 px on and 5 px off; the phase of 10 starts the pattern on a dash.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 10);
		broken_line.setPathEffect(effects);
	}

	// 转换天为周
	private ArrayList<MiSleepColumnarData> turnDay2Week(
			ArrayList<MiSleepColumnarData> day_list) {
		// Walks the days in order, adding each one to the current group while Tools.inSameWeek
		// holds against the group's first day; otherwise the group is closed and a new object
		// built from that day starts the next one. Only consecutive runs merge, and start and end
		// times are summed like the durations. Working on new objects keeps the sums out of the
		// day list's entries.
		ArrayList<MiSleepColumnarData> tmp_week_list = new ArrayList<MiSleepColumnarData>();
		if (day_list == null || day_list.size() == 0) {
			return tmp_week_list;
		}

		MiSleepColumnarData tmp_data = new MiSleepColumnarData(day_list.get(0));
		for (int i = 1; i < day_list.size(); i++) {
			if (Tools.inSameWeek(tmp_data.getDate(), day_list.get(i).getDate())) {
				tmp_data.setSleeptime(tmp_data.getSleeptime()
						+ day_list.get(i).getSleeptime());
				tmp_data.setlSleeptime(tmp_data.getlSleeptime()
						+ day_list.get(i).getlSleeptime());
				tmp_data.setdSleeptime(tmp_data.getdSleeptime()
						+ day_list.get(i).getdSleeptime());
				tmp_data.setStartTime(tmp_data.getStartTime()
						+ day_list.get(i).getStartTime());
				tmp_data.setEndTime(tmp_data.getEndTime()
						+ day_list.get(i).getEndTime());
				Log.i("321", "week getSleeptime=" +tmp_data.getSleeptime()+day_list.get(i).getSleeptime());
				Log.i("321", "week getlSleeptime=" +tmp_data.getlSleeptime()+day_list.get(i).getlSleeptime());
				Log.i("321", "week getdSleeptime=" +tmp_data.getdSleeptime()+day_list.get(i).getdSleeptime());
				Log.i("321", "week getStartTime=" +tmp_data.getStartTime()+day_list.get(i).getStartTime());
				Log.i("321", "week getEndTime=" +tmp_data.getEndTime()+day_list.get(i).getEndTime());
			} else {
				tmp_week_list.add(tmp_data);
				tmp_data = new MiSleepColumnarData(day_list.get(i));
			}
		}
		// The last open group is added after the loop, so a non-empty day list always gives at
		// least one group.
		tmp_week_list.add(tmp_data);
		return tmp_week_list;
	}

	// 转换天为月
	private ArrayList<MiSleepColumnarData> turnDay2Month(
			ArrayList<MiSleepColumnarData> day_list) {
		ArrayList<MiSleepColumnarData> tmp_month_list = new ArrayList<MiSleepColumnarData>();
		if (day_list == null || day_list.size() == 0) {
			return tmp_month_list;
		}

		MiSleepColumnarData tmp_data = new MiSleepColumnarData(day_list.get(0));
		for (int i = 1; i < day_list.size(); i++) {
			// Groups by Calendar.MONTH alone; a 30-day window touches at most three months, for
			// example the last day of January, all 28 days of February and the first of March.
			if (tmp_data.getDate().get(Calendar.MONTH) == day_list.get(i)
					.getDate().get(Calendar.MONTH)) {
				tmp_data.setSleeptime(tmp_data.getSleeptime()
						+ day_list.get(i).getSleeptime());
				tmp_data.setlSleeptime(tmp_data.getlSleeptime()
						+ day_list.get(i).getlSleeptime());
				tmp_data.setdSleeptime(tmp_data.getdSleeptime()
						+ day_list.get(i).getdSleeptime());
				tmp_data.setStartTime(tmp_data.getStartTime()
						+ day_list.get(i).getStartTime());
				tmp_data.setEndTime(tmp_data.getEndTime()
						+ day_list.get(i).getEndTime());
			} else {
				tmp_month_list.add(tmp_data);
				tmp_data = new MiSleepColumnarData(day_list.get(i));
			}
		}
		tmp_month_list.add(tmp_data);
		return tmp_month_list;
	}

	public void setListener(OnSleepColumnarChangeListener listener) {
		this.listener = listener;
	}

	public void setColumnarWidth(int width) {
		// Widths not wider than the "00/00" label are ignored, so day labels fit inside a bar. A new
		// width is measured again, so the borders follow it.
		if (width > paint_text.measureText(TEST_TEXT)) {
			mColumnarWidth = width;
			requestLayout();
			invalidate();
		}
	}

	public int getColumnarWidth() {
		return mColumnarWidth;
	}

	/**
	 * Starting from top_step = max_step = 2000, a target of 1500 lifts max_step to 3000, a later
	 * 1200 lowers it to 2400, and 500 puts it back to top_step. A target of zero or below becomes
	 * 0 and leaves max_step as it is, which puts the line on the bottom of the bars.
	 */
	public void setTargetStep(int target) {
		target_step = target;
		if (target <= 0) {
			target_step = 0;
		} else if (target < top_step / 2) {
			max_step = top_step;
		} else if (target * 2 > max_step) {
			max_step = target * 2;
		} else if (max_step > top_step) {
			if (max_step > target * 2) {
				max_step = target * 2;
			}
		}
		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		// Only stores the color for drawBackground and the selected label; the View's own
		// background is not set here.
		background_color = color;
		invalidate();
	}

	public int getBackgroundColor() {
		return background_color;
	}

	public int getTargetStep() {
		return target_step;
	}

	public void setData(ArrayList<MiSleepColumnarData> data) {
		// Null or empty input copies nothing, but the view still redraws and starts the scroll
		// below.
		if (data != null && data.size() != 0) {
			Collections.sort(data);

			// The check reads the first and last entries after sorting as the earliest and latest;
			// if the whole input lies outside the 30-day window, nothing is copied.
			if (!Tools.afterDate(data.get(0).getDate(),
					mDataList_DAY.get(mDataList_DAY.size() - 1).getDate())
					&& !Tools.beforeDate(data.get(data.size() - 1).getDate(),
							mDataList_DAY.get(0).getDate())) {
				for (MiSleepColumnarData tmp : data) {
					if (Tools.afterDate(tmp.getDate(),
							mDataList_DAY.get(mDataList_DAY.size() - 1).getDate())
							|| Tools.beforeDate(tmp.getDate(),
									mDataList_DAY.get(0).getDate())) {
						continue;
					}
					// Each entry searches all 30 days. Sorting keeps duplicate dates in input
					// order, and since each one overwrites the day, the last of them wins.
					for (MiSleepColumnarData day : mDataList_DAY) {
						if (Tools.sameDate(tmp.getDate(), day.getDate())) {
							day.setSleeptime(tmp.getSleeptime());
							day.setlSleeptime(tmp.getlSleeptime());
							day.setdSleeptime(tmp.getdSleeptime());
							day.setStartTime(tmp.getStartTime());
							day.setEndTime(tmp.getEndTime());
							Log.i("333", "getSleeptime=" +day.getSleeptime());
							Log.i("333", "getlSleeptime=" +day.getlSleeptime());
							Log.i("333", "getdSleeptime=" +day.getdSleeptime());
							Log.i("333", "getStartTime=" +day.getStartTime());
							Log.i("333", "getEndTime=" +day.getEndTime());
							// A sleep time of 4000 over a max_step of 2000 gives a max_step of
							// 4500, so the tallest bar fills 8/9 of the chart. top_step follows,
							// so setTargetStep will not lower the scale below it.
							if (tmp.getSleeptime() > max_step) {
								max_step = (int) (tmp.getSleeptime() * 1.125);
								top_step = max_step;
							}
						}
					}
				}
			}

			// Week and month lists are rebuilt from the updated days, and a shown week or month
			// list is replaced by its new one.
			mDataList_WEEK = turnDay2Week(mDataList_DAY);
			mDataList_MONTH = turnDay2Month(mDataList_DAY);
			if (type == TYPE_WEEK) {
				mDataList = mDataList_WEEK;
			} else if (type == TYPE_MONTH) {
				mDataList = mDataList_MONTH;
			}
		}
		invalidate();
		setScrollview();
	}

	public void setScrollview() {
		// The distance equals -rightBorder, so from a Scroller x of 0 the scroll ends with the
		// last bar centred; an overshoot from elsewhere is pulled back by computeScroll.
		mScroller.startScroll(
				mScroller.getCurrX(),
				0,
				mDataList.size() * (mColumnarWidth + separationLineWidth)
						- mViewWidth / 2 - mColumnarWidth / 2, 0);
	}

	public void setColumnarType(int type) {
		// An unchanged type does nothing, and values outside day to month are clamped to the
		// nearer end.
		if (this.type != type) {
			if (type > TYPE_MONTH) {
				this.type = TYPE_MONTH;
			} else if (type < TYPE_DAY) {
				this.type = TYPE_DAY;
			} else {
				this.type = type;
			}
			switch (this.type) {
			case TYPE_DAY:
				times = 1;
				mDataList = mDataList_DAY;
				mColumnarWidth = COLUMNAR_WIDTH_DAY;
				break;
			case TYPE_WEEK:
				times = 7;
				mDataList = mDataList_WEEK;
				mColumnarWidth = COLUMNAR_WIDTH_WEEK;
				break;
			case TYPE_MONTH:
				// A month bar is divided by 30 whatever the month's length.
				times = MAX_COLUMNAR;
				mDataList = mDataList_MONTH;
				mColumnarWidth = COLUMNAR_WIDTH_MONTH;
				break;
			}
			// The width changed with the type, so both borders are recomputed. Day example with
			// n=30, width 116, gap 4 and view 1080: 30*120 - 540 - 58 = 3002, so rightBorder =
			// -3002.
			leftBorder = mViewWidth / 2 - separationLineWidth - mColumnarWidth / 2;
			rightBorder = -(mDataList.size() * (mColumnarWidth + separationLineWidth)
					- mViewWidth / 2 - mColumnarWidth / 2);
			invalidate();
			// After a type change the chart shows its last, most recent bar.
			flingToEnd();
		}
	}

	public int getColumnarType() {
		return type;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The spec sizes are taken directly, whatever the measure mode.
		mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
		mViewHeight = MeasureSpec.getSize(heightMeasureSpec);

		leftBorder = mViewWidth / 2 - separationLineWidth - mColumnarWidth / 2;
		rightBorder = -(mDataList.size()
				* (mColumnarWidth + separationLineWidth) - mViewWidth / 2 - mColumnarWidth / 2);
		inited = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.i("jdoe", "onDraw");
		if (!inited) {
			return;
		}
		drawBackground(canvas);
		drawColumnar(canvas);
	}

	// 绘制背景
	private void drawBackground(Canvas canvas) {
		Path background = new Path();
		background.moveTo(0, 0);
		background.lineTo(mViewWidth, 0);
		background.lineTo(mViewWidth, mViewHeight);
		background.lineTo(0, mViewHeight);
		background.close();
		paint_background.setColor(background_color);
		canvas.drawPath(background, paint_background);

		// The line sits at 1 - target/max of the chart height above the bottom bar; with a height
		// of 600, a target of 1000 and a max of 2000 it is at 516 * 0.5 = 258.
		float line_height = (mViewHeight - BOTTOM_BAR_HEIGHT)
				* (1 - target_step * 1.0f / max_step);
		Path b_line = new Path();
		b_line.moveTo(0, line_height);
		b_line.lineTo(mViewWidth, line_height);
		canvas.drawPath(b_line, broken_line);

		// 画三角形
		Path triangle = new Path();
		// A white triangle, 40 px wide and 20 px tall, points up from the bottom bar at the view
		// centre, which is where the selected bar sits.
		triangle.moveTo(mViewWidth / 2 - TRIANGLE_WIDTH_DAY, mViewHeight
				- BOTTOM_BAR_HEIGHT);
		triangle.lineTo(mViewWidth / 2, mViewHeight - BOTTOM_BAR_HEIGHT
				- TRIANGLE_HEIGHT);
		triangle.lineTo(mViewWidth / 2 + TRIANGLE_WIDTH_DAY, mViewHeight
				- BOTTOM_BAR_HEIGHT);
		triangle.close();
		paint_background.setColor(Color.WHITE);// 白色
		canvas.drawPath(triangle, paint_background);

		// 画底栏
		Path bottom = new Path();
		bottom.moveTo(0, mViewHeight - BOTTOM_BAR_HEIGHT);
		bottom.lineTo(mViewWidth, mViewHeight - BOTTOM_BAR_HEIGHT);
		bottom.lineTo(mViewWidth, mViewHeight);
		bottom.lineTo(0, mViewHeight);
		bottom.close();
		paint_background.setColor(Color.WHITE);
		canvas.drawPath(bottom, paint_background);
	}

	// 绘制所有柱形图
	private void drawColumnar(Canvas canvas) {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd");
		for (int i = 0; i < mDataList.size(); i++) {
			RectF rect = new RectF();
			// Bar i spans from cw*i + gap*(i+1) to (cw+gap)*(i+1), shifted by mMoveLen, so there
			// is one gap before each bar. Its top leaves the per-day value over max_step as the
			// filled fraction of the chart height.
			rect.set(mColumnarWidth * i + separationLineWidth * (i + 1)
					+ mMoveLen, (1 - (mDataList.get(i).getSleeptime() / times * 1.0f / max_step))
					* (mViewHeight - BOTTOM_BAR_HEIGHT), (mColumnarWidth + separationLineWidth)
					* (i + 1) + mMoveLen, mViewHeight - BOTTOM_BAR_HEIGHT);
			// Both branches compute the same index, (w/2 - mMoveLen) / pitch truncated: the bar
			// under the view centre. For example, w 1080, mMoveLen 478 and pitch 120 give 62 / 120
			// = 0, the first bar. That bar takes the select color and its label the background
			// color.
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
			} else {
				if ((int) ((-mMoveLen + mViewWidth / 2) / (mColumnarWidth + separationLineWidth)) != i) {
					paint_columnar.setColor(unselect_color);
					paint_text.setColor(text_color);
				} else {
					paint_columnar.setColor(select_color);
					paint_text.setColor(background_color);
					if (listener != null) {
						listener.onChange(mDataList.get(i));
					}
				}
			}
			canvas.drawRect(rect, paint_columnar);

			String date_tmp = format.format(mDataList.get(i).getDate()
					.getTime());
			// Week bars show the week number of their first day and month bars the month name; the
			// last bar of each type uses the this-week, this-month or today string. Day bars in
			// the same week as today show weekday names, with DAY_OF_WEEK minus one because
			// Calendar numbers Sunday as 1; older days keep MM/dd.
			switch (type) {
			case TYPE_WEEK:
				date_tmp = "" + mDataList.get(i).getDate().get(Calendar.WEEK_OF_YEAR);
				if (i == mDataList.size() - 1) {
					date_tmp = res.getString(R.string.thisWeek);
				}
				break;
			case TYPE_MONTH:
				date_tmp = month_str[mDataList.get(i).getDate()
						.get(Calendar.MONTH)];
				if (i == mDataList.size() - 1) {
					date_tmp = res.getString(R.string.thisMonth);
				}
				break;
			default:
				if (i == mDataList.size() - 1) {
					date_tmp = res.getString(R.string.today);
				} else {
					if (Tools.inSameWeek(mDataList.get(i).getDate(),
							mDataList.get(mDataList.size() - 1).getDate())) {
						Log.i("jdoe", "week:"
								+ mDataList.get(i).getDate().get(Calendar.DAY_OF_WEEK));
						date_tmp = week_str[mDataList.get(i).getDate().get(Calendar.DAY_OF_WEEK) - 1];
					}
				}
				break;
			}

			float text_width = paint_text.measureText(date_tmp);
			// The label is centred under its bar, on a baseline 25 px above the view bottom,
			// inside the 84 px bottom bar.
			canvas.drawText(
					date_tmp,
					mColumnarWidth * i + separationLineWidth * (i + 1)
							+ mMoveLen + mColumnarWidth / 2 - text_width / 2,
					mViewHeight - 25, paint_text);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The tracker is obtained on first use and reused, and it is cleared at each down and up.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragging = true;
			mLastX = event.getX();
			// computeScroll has kept mLastMoveLen equal to the drawn offset, so after the
			// animation stops the drag continues from there.
			if (!mScroller.isFinished()) {
				Log.i("jdoe", "isFinished:1");
				mScroller.abortAnimation();
			}
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(event);
			break;
		case MotionEvent.ACTION_MOVE:
			doMove(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mLastMoveLen = mMoveLen;
			if (!mScroller.isFinished()) {
				Log.i("jdoe", "isFinished:2");
				mScroller.abortAnimation();
			}
			// Settles from where the drag left the bars, as a slow release does.
			fling(100);
			break;
		case MotionEvent.ACTION_UP:
			mDragging = false;
			mLastMoveLen = mMoveLen;
			final VelocityTracker velocityTracker = mVelocityTracker;
			// The velocity is in pixels per second, capped at the system maximum. It is negated
			// for the Scroller because the Scroller's x is -mMoveLen, so a swipe to the right
			// moves the bars right.
			velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) velocityTracker.getXVelocity();
			if (Math.abs(velocityX) > mMinimumVelocity) {
				fling(-velocityX);
			} else {
				Log.i("jdoe", "in veloc small:" + mMoveLen);
				// 速度过小时使用固定速度滚动
				fling(100);
			}
			mVelocityTracker.clear();
			break;
		}
		return true;
	}

	// 移动柱形图展示图
	private void doMove(MotionEvent event) {
		// The offset at drag start plus the finger's travel since mLastX.
		float len = event.getX() - mLastX + mLastMoveLen;
		// Beyond a border the offset is kept, and the drag is rebased to the current finger
		// position and that offset.
		if (len > leftBorder || len < rightBorder) {
			mLastX = event.getX();
			mLastMoveLen = mMoveLen;
		} else {
			mMoveLen = len;
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, its x drives the drawn offset. Past either limit, and only with
		// no finger down, a 100 ms scroll is restarted that ends exactly on that limit.
		if (mScroller.computeScrollOffset()) {
			Log.i("jdoe", "computeScroll:yes");
			mMoveLen = -mScroller.getCurrX();
			mLastMoveLen = mMoveLen;
			if (mScroller.getCurrX() > -rightBorder && !mDragging) {// 滑动超过右边限
				mScroller
						.startScroll(mScroller.getCurrX(), 0,
								-(mScroller.getCurrX() + rightBorder), 0, 100);
			} else if (mScroller.getCurrX() < -leftBorder && !mDragging) {// 左边滑动
				mScroller.startScroll(mScroller.getCurrX(), 0,
						-mScroller.getCurrX() - leftBorder, 0, 100);
			}
			postInvalidate();
		} else {
			Log.i("jdoe", "computeScroll:no");
			if ((mScroller.getCurrX() + leftBorder)
					% (mColumnarWidth + separationLineWidth) != 0 && !mDragging) {
				// Snap when the fling ends, and no finger holds the bars, so a bar sits under the
				// centre. With the day width 116 and gap 4 (pitch 120), the move leaves currX +
				// leftBorder a multiple of 120. The remainder is taken in 0..119 whatever the sign,
				// so it shifts by -61 to +58 pixels and the nearer bar position wins.
				mScroller.startScroll(
						mScroller.getCurrX(),
						0,
						-(((mScroller.getCurrX() + leftBorder
								- mColumnarWidth / 2 - separationLineWidth) % (mColumnarWidth + separationLineWidth)
								+ mColumnarWidth + separationLineWidth) % (mColumnarWidth + separationLineWidth))
								+ mColumnarWidth / 2, 0, 100);
				postInvalidate();
			}
		}
		super.computeScroll();
	}

	private void fling(int velocityX) {
		// Starts from the offset at release. Scroller.fling clamps its end between -leftBorder and
		// -rightBorder, that is, between the first and the last bar centred, and computeScroll
		// snaps the result.
		mScroller.fling(-(int) mLastMoveLen, 0, velocityX, 0, -leftBorder,
				-rightBorder, 0, 0);
		invalidate();
	}

	private void flingToEnd() {
		// It starts at -rightBorder, with the last bar centred; that is also the maximum, so the
		// fling ends where it starts.
		mScroller.fling(-rightBorder, 0, 100, 0, -leftBorder,
				-rightBorder, 0, 0);
		invalidate();
	}
}
