/*
 * Draws a horizontally scrollable bar chart of sleep time for the last 30 days, one bar per day,
 * over a filled background. init builds the days with zero values, and setData copies sleep times
 * into the matching days and raises the vertical scale when a value exceeds it. onMeasure sets the
 * scroll limits and must run before anything is drawn. Drags move the offset mMoveLen, a release
 * starts a Scroller fling, and computeScroll keeps the fling within the limits and then snaps so a
 * bar sits at the centre. The bar under the centre is drawn in the selected colour and passed to
 * the listener on each draw.
 */
package com.lemon.cx.micolumnar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class MiSleepSectionColumnarView extends View{

	private static final int COLOR_BLUE_UNSELECT = 0x4dffffff;
	private static final int COLOR_BLUE_SELECT = 0x7fffffff;
	private static final int COLOR_BROKEN_LINE = 0xffffa500;
	private static final int COLOR_TEXT = 0xffbfbfbf;
	private static final int COLOR_BACKGROUND = 0xff33b5e5;
	/**
	 * Number of day entries built in init; the last one is today.
	 */
	private static final int MAX_COLUMNAR = 30;
	private static final int BROKEN_LINE_WIDTH = 3;
	private static final int COLUMNAR_WIDTH_DAY = 116;
	private static final int COLUMNAR_WIDTH_WEEK = 210;
	private static final int COLUMNAR_WIDTH_MONTH = 290;
	private static final int TRIANGLE_WIDTH_DAY = 20;
	private static final int TRIANGLE_WIDTH_WEEK = 25;
	private static final int TRIANGLE_WIDTH_MONTH = 30;
	private static final int TRIANGLE_HEIGHT = 20;
	private static final String TEST_TEXT = "00/00";
	private static final int TEXT_SIZE = 35;
	private static final int BOTTOM_BAR_HEIGHT = 84;
	/**
	 * top_step and max_step start at twice this, 12000; max_step is the value a full-height bar
	 * stands for.
	 */
	private static final int DEFAULT_TARGET_STEP = 6000;
	public static final int TYPE_DAY = 0;
	public static final int TYPE_WEEK = 1;
	public static final int TYPE_MONTH = 2;
	
	private OnSleepColumnarChangeListener listener;
	
	private int mViewWidth,mViewHeight;					//view的宽高
	private int mColumnarWidth = COLUMNAR_WIDTH_DAY;        				//柱状宽度-可改
	private int separationLineWidth = 4;                //柱状间分隔线宽度-不改
	private int unselect_color = COLOR_BLUE_UNSELECT;               //柱状颜色
	private int select_color = COLOR_BLUE_SELECT;				
	private int broken_line_color = COLOR_BROKEN_LINE;		          //折线颜色
	private int background_color = COLOR_BACKGROUND;               //背景颜色
	private int text_color = COLOR_TEXT;
	
	private Paint paint_background;
	private Paint paint_columnar;
	private Paint broken_line;
	private Paint paint_text;
	
	private ArrayList<MiSleepColumnarData> mDataList;
	private ArrayList<MiSleepColumnarData> mDataList_DAY;
	
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mMaximumVelocity, mMinimumVelocity;
	/**
	 * mMoveLen is the horizontal offset added to every bar's x, where a larger value moves the
	 * bars right. mLastMoveLen is the offset when the current drag began, and mLastX is the finger
	 * x at that moment.
	 */
	private float mLastX = 0f, mLastMoveLen = 0f, mMoveLen=0f;
	/**
	 * Largest and smallest allowed offsets; both are set in onMeasure and both depend on the view
	 * width and the bar width.
	 */
	private int leftBorder, rightBorder;
	private boolean mDragging = false;
	
	private Resources res;	
	private Calendar today;
	private int type = TYPE_DAY;
	
	private String[] week_str;
	private String[] month_str;
	/**
	 * Each sleep time is divided by this in drawColumnar before it is scaled against max_step.
	 */
	private int times = 1;
	/**
	 * Set by onMeasure; until then onDraw draws nothing, because the view size and borders are
	 * still zero.
	 */
	private boolean inited = false;
	
	private int target_step = DEFAULT_TARGET_STEP;
	/**
	 * Scale set by the largest data value; setTargetStep falls back to it when the target gets
	 * small.
	 */
	private int top_step = target_step*2;
	private int max_step = target_step*2;
	
	public MiSleepSectionColumnarView(Context context) {
		super(context);
		init(context);
	}
	
	public MiSleepSectionColumnarView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}


	private void init(Context context){
		mScroller = new Scroller(context);
		today = Calendar.getInstance();
		mDataList_DAY = new ArrayList<MiSleepColumnarData>();
		// Entry i is dated i+1-30 days from now, so index 0 is 29 days ago and index 29 is today.
		for(int i = 0; i < MAX_COLUMNAR; i++){
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DATE,(i+1-MAX_COLUMNAR) );
			mDataList_DAY.add(new MiSleepColumnarData(date,0, 0, 0, 0, 0));
		}
		// The same list object as mDataList_DAY, so values written by setData show in the chart.
		mDataList = mDataList_DAY;
		res = context.getResources();
		
		ViewConfiguration configuration = ViewConfiguration.get(context);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinimumVelocity =  configuration.getScaledMinimumFlingVelocity();
		
		paint_background = new Paint();
		paint_background.setStrokeWidth(mColumnarWidth*0.1f);
		paint_background.setColor(background_color);
		paint_background.setStyle(Paint.Style.FILL);
		paint_background.setAntiAlias(true);
		
		paint_columnar = new Paint();
		paint_columnar.setStrokeWidth(mColumnarWidth*0.1f);
		paint_columnar.setColor(unselect_color);
		paint_columnar.setStyle(Paint.Style.FILL);
		paint_columnar.setAntiAlias(true);
		
		paint_text = new Paint();
		paint_text.setColor(text_color);
		paint_text.setTextSize(TEXT_SIZE);
	}
	
	/**
	 * Merges runs of consecutive days that Tools.inSameWeek puts in one week into one entry
	 * holding their summed sleep time. The sum goes into the first entry of each run, which is the
	 * input's own object, so the day entries change. Days spread over three weeks give three
	 * entries, and null or empty input gives an empty list.
	 */
	private ArrayList<MiSleepColumnarData> turnDay2Week(ArrayList<MiSleepColumnarData> day_list){
		ArrayList<MiSleepColumnarData> tmp_week_list = new ArrayList<MiSleepColumnarData>();
		if(day_list == null || day_list.size() == 0){
			return tmp_week_list;
		}
		MiSleepColumnarData tmp_data = day_list.get(0);
		for(int i = 1; i < day_list.size(); i++){
			if(Tools.inSameWeek(tmp_data.getDate(), day_list.get(i).getDate())){
				tmp_data.setSleeptime(tmp_data.getSleeptime() + day_list.get(i).getSleeptime());
			} else {
				tmp_week_list.add(tmp_data);
				tmp_data = day_list.get(i);
			}
		}
		tmp_week_list.add(tmp_data);
		
		return tmp_week_list;
	}
	
	/**
	 * The same merge by calendar month, comparing only the MONTH field, so only days adjacent in
	 * the list are merged.
	 */
	private ArrayList<MiSleepColumnarData> turnDay2Month(ArrayList<MiSleepColumnarData> day_list){
		ArrayList<MiSleepColumnarData> tmp_month_list = new ArrayList<MiSleepColumnarData>();
		if(day_list == null || day_list.size() == 0){
			return tmp_month_list;
		}
		MiSleepColumnarData tmp_data = day_list.get(0);
		for(int i = 1; i < day_list.size(); i++){
			if(tmp_data.getDate().get(Calendar.MONTH) == day_list.get(i).getDate().get(Calendar.MONTH)){
				tmp_data.setSleeptime(tmp_data.getSleeptime() + day_list.get(i).getSleeptime());
			} else {
				tmp_month_list.add(tmp_data);
				tmp_data = day_list.get(i);
			}
		}
		tmp_month_list.add(tmp_data);
		
		return tmp_month_list;
	}
	
	/**
	 * 设置柱状图改变监听器
	 * @param listener 改变监听器-OnSleepColumnarChangeListener接口的实现类
	 */
	public void setListener(OnSleepColumnarChangeListener listener){
		this.listener = listener;
	}
	
	/**
	 * 设置柱状图宽度
	 * @param width 自定义柱状图宽度
	 */
	public void setColumnarWidth(int width){
		// Widths not wider than the label "00/00" at the current text size are ignored. A new width
		// is measured again, so the borders follow it.
		if(width > paint_text.measureText(TEST_TEXT)){
			mColumnarWidth = width;
			requestLayout();
			invalidate();
		}
	}
	
	public int getColumnarWidth(){
		return mColumnarWidth;
	}
	
	/**
	 * 设置目标步数
	 * @param target 自定义目标步数
	 */
	public void setTargetStep(int target){
		// Sets the target and moves max_step. With top_step 12000, a target of 5000 is under 6000
		// and max_step returns to 12000. A target of 8000 raises max_step from 12000 to 16000. If
		// max_step is above both top_step and twice the target, it drops to twice the target, e.g.
		// 16000 to 14000 for 7000. A target of zero or less is stored as 0 and leaves the scale
		// alone.
		target_step = target;
		if(target <= 0){
			target_step = 0;
		} else if(target < (top_step/2)){
			max_step = top_step;
		} else if(target*2 > max_step){
			max_step = target*2;
		} else if((max_step > top_step) && (max_step > target*2)){
			max_step =  target*2;
		}
		invalidate();
	}
	
	/**
	 * 设置背景颜色
	 * @param color 自定义颜色
	 */
	@Override
	public void setBackgroundColor(int color){
		background_color = color;
		invalidate();
	}
	
	public int getBackgroundColor(){
		return background_color;
	}
	
	
	public int getTargetStep(){
		return target_step;
	}
	
	/**
	 * 设置数据
	 * @param data 与柱状图对应的数据列表
	 */
	public void setData(ArrayList<MiSleepColumnarData> data){
		if(data == null || data.size() == 0){
			return;
		}
		// Sorts the caller's list in place by MiSleepColumnarData's natural order, so the first
		// and last entries bound the input dates.
		Collections.sort(data);
		//只修改在mDataList内的日期数据
		if((Tools.afterDate(data.get(0).getDate(), mDataList_DAY.get(mDataList_DAY.size()-1).getDate()))
				|| (Tools.beforeDate(data.get(data.size()-1).getDate(), mDataList_DAY.get(0).getDate()))){
			//数据日期与mDataList无交集时不修改数据
		} else {
			// Each entry inside the 30-day window replaces the sleep time of the day with the same
			// date, and entries outside it are skipped. A value above max_step sets the scale to
			// 1.125 times it, so 16000 gives 18000 and the tallest bar fills 8/9 of the height.
			// top_step follows, and this method only raises the scale.
			for(MiSleepColumnarData tmp : data){
				if((Tools.afterDate(tmp.getDate(), mDataList_DAY.get(mDataList_DAY.size()-1).getDate()))
						|| (Tools.beforeDate(tmp.getDate(), mDataList_DAY.get(0).getDate()))){
					continue;
				} else {
					for(MiSleepColumnarData day : mDataList_DAY){
						if(Tools.sameDate(tmp.getDate(), day.getDate())){
							day.setSleeptime(tmp.getSleeptime());
							if(tmp.getSleeptime() > max_step){
								max_step = (int) (tmp.getSleeptime()*1.125);
								top_step = max_step;
							}
						}
					}
				}
			}
		}
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
		mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// leftBorder centres bar 0: width 1080, bar 116 and separator 4 give 540-4-58 = 478,
		// placing bar 0 across 482..598, centred at 540. rightBorder centres the last bar:
		// -(30*120-540-58) = -3002.
		leftBorder = mViewWidth/2 - separationLineWidth - mColumnarWidth/2;
		rightBorder = -(mDataList.size()*(mColumnarWidth + separationLineWidth) - mViewWidth/2 - mColumnarWidth/2);
		inited = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		Log.i("ColumnarView", "onDraw");
		if(inited){
			drawBackground(canvas);
			drawColumnar(canvas);
		}
	}

	private void drawBackground(Canvas canvas){
		Path background = new Path();
		background.moveTo(0, 0);
		background.lineTo(mViewWidth, 0);
		background.lineTo(mViewWidth, mViewHeight);
		background.lineTo(0, mViewHeight);
		background.close();
		paint_background.setColor(background_color);
		canvas.drawPath(background, paint_background);
	}
	
	private void drawColumnar(Canvas canvas){
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		for(int i = 0; i < mDataList.size(); i++){
			RectF rect = new RectF();
			// Bar i spans mMoveLen + i*stride + separator to mMoveLen + (i+1)*stride, with stride
			// = bar + separator. Its top is height*(1 - value/max_step), so 6000 against 12000
			// reaches half the height.
			rect.set(mMoveLen + mColumnarWidth*i + separationLineWidth*(i+1), (1- mDataList.get(i).getSleeptime()/times*1.0f/max_step)*mViewHeight,
					mMoveLen + (mColumnarWidth + separationLineWidth)*(i+1), mViewHeight);
			// Both branches pick the same index, (width/2 - mMoveLen)/stride truncated, which is
			// the slot holding the view centre. Offset 478, width 1080 and stride 120 give 62/120
			// = 0, bar 0. The listener is called for that entry on every redraw, so it fires
			// repeatedly while the bars scroll.
			if(mMoveLen > 0){
				if(((int)((mViewWidth/2 - mMoveLen)/(mColumnarWidth + separationLineWidth))) == i){
					paint_columnar.setColor(select_color);
					paint_text.setColor(background_color);
					if(listener != null){
						listener.onChange(mDataList.get(i));
					}
				} else {
					paint_columnar.setColor(unselect_color);
					paint_text.setColor(text_color);
				}
			} else {
				if(((int)(( - mMoveLen + mViewWidth/2)/(mColumnarWidth + separationLineWidth))) == i){
					paint_columnar.setColor(select_color);
					paint_text.setColor(background_color);
					if(listener != null){
						listener.onChange(mDataList.get(i));
					}
				} else {
					paint_columnar.setColor(unselect_color);
					paint_text.setColor(text_color);
				}
			}
			
			canvas.drawRect(rect, paint_columnar);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		
		if(mVelocityTracker == null){
			mVelocityTracker = VelocityTracker.obtain();
		}
		// Every event feeds the tracker; DOWN clears it and adds itself again so the velocity
		// covers only the current gesture.
		mVelocityTracker.addMovement(event);
		
		switch(event.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			mDragging = true;
			mLastX = event.getX();
			//停止动画
			if(!mScroller.isFinished()){
				Log.i("ColumnarView","isFinished:1");
				mScroller.abortAnimation();
			}
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(event);
			break;
		case MotionEvent.ACTION_MOVE:
			doMove(event);
			break;
		case MotionEvent.ACTION_UP:
			mDragging = false;
			mLastMoveLen = mMoveLen;
			// Velocity is in pixels per second, capped at the system maximum. Scroller x is the
			// negated offset, so the finger velocity is negated. A slower release still flings
			// with 100 so that computeScroll runs and snaps.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int)mVelocityTracker.getXVelocity();
			if(Math.abs(velocityX) > mMinimumVelocity){
				fling(-velocityX);
			} else {
				Log.i("ColumnarView","in veloc small:"+mMoveLen);
				fling(100);
			}
			mVelocityTracker.clear();
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mLastMoveLen = mMoveLen;
			if(!mScroller.isFinished()){
				Log.i("ColumnarView","isFinished:2");
				mScroller.abortAnimation();
			}
			// Settles from where the drag left the bars, as a slow release does.
			fling(100);
			break;
		default:
			break;
		}
		// Claiming every event keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}
	
	private void doMove(MotionEvent event){
		// Offset = offset at last release + finger travel since mLastX. Positions outside
		// [rightBorder, leftBorder] are not applied, and the drag is rebased to the finger and the
		// offset kept.
		float len = event.getX() - mLastX + mLastMoveLen;
		if((len > leftBorder ) || (len < rightBorder)){
			mLastX = event.getX();
			mLastMoveLen = mMoveLen;
			return;
		} else {
			mMoveLen = len;
			invalidate();
		}
	}
	
	@Override
	public void computeScroll(){
		if(mScroller.computeScrollOffset()){
			Log.i("ColumnarView","computeScroll:yes");
			// The scroller's x is the negated offset, so its range [-leftBorder, -rightBorder]
			// matches the offset limits. If x passes either limit while no finger is down, a 100
			// ms scroll returns it to that limit.
			mMoveLen = -mScroller.getCurrX();
			mLastMoveLen = mMoveLen;
			if((mScroller.getCurrX() > - rightBorder) && !mDragging){
				mScroller.startScroll(mScroller.getCurrX(), 0, -(mScroller.getCurrX() + rightBorder), 0, 100);
			} else if((mScroller.getCurrX() < - leftBorder) && !mDragging){
				mScroller.startScroll(mScroller.getCurrX(), 0, -mScroller.getCurrX() - leftBorder, 0, 100);
			}
			postInvalidate();
		} else {
			Log.i("ColumnarView","computeScroll:no");
			// Once scrolling stops and no finger holds the bars, snaps so that (currX + leftBorder)
			// is a multiple of the bar stride, which puts a bar at the centre. With stride 120: 130
			// moves by -10 to 120, 170 moves by -50 to 120, and 3 moves by -3 to 0.
			if((mScroller.getCurrX() + leftBorder) % (mColumnarWidth + separationLineWidth) != 0 && !mDragging){
				mScroller.startScroll(mScroller.getCurrX(), 0, -(((mScroller.getCurrX() + leftBorder - mColumnarWidth/2 - separationLineWidth) 
						% (mColumnarWidth + separationLineWidth) + mColumnarWidth + separationLineWidth) % (mColumnarWidth + separationLineWidth)) + mColumnarWidth/2, 0, 100);
				postInvalidate();
			}
		}
		super.computeScroll();
	}
	
	private void flingToEnd(){
		// Starts at x = -rightBorder, the position where the last bar, today, is centred.
		mScroller.fling(- rightBorder, 0, 100, 0, -leftBorder, -rightBorder, 0, 0);
		invalidate();
	}
	
	private void fling(int velocityX){
		// Starts from the offset at release, clamped to the scroll limits. invalidate leads to
		// computeScroll, which copies the scroller's x back into mMoveLen on each frame.
		mScroller.fling(- (int) mLastMoveLen, 0, velocityX, 0, -leftBorder, -rightBorder, 0, 0);
		invalidate();
	}
	
}
