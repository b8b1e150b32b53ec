/*
 * Draws the ring in four layers from painters built once in the constructor, all sized in dp via
 * the screen density. onSizeChanged passes the view size to each painter, and onDraw paints them
 * in a fixed order. setValue reads the current goal into the progress painter, then drives its
 * value with a ValueAnimator that redraws the view on each frame. The start of each animation is
 * whatever value the previous setValue call asked for.
 */
package com.ixvirex.chuanyin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ixvirex.chuanyin.running.PersonalConfig;
import com.ixvirex.chuanyin.running.Tools;

/**
 * The ring of the sports and sleep tabs: a thin outer circle with a marker at the top, a dashed
 * inner circle, and a dashed arc over it, clockwise from the top, for the value. The full ring is
 * the user's goal: the step goal, or with setType(1) the sleep goal in seconds. setValue animates
 * the arc from the value shown before.
 */
public class DashedCircularProgress extends View {

    /**
     * The painters share no state; each keeps its own paint and bounds, which are set again
     * whenever the view changes size.
     */
    private ExternalCirclePainter externalCirclePainter;
    private InternalCirclePainter internalCirclePainter;
    private ProgressPainter progressPainter;
    private IconPainter iconPainter;

    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Animation length in milliseconds for each setValue call.
     */
    private int duration = 1000;
    /**
     * Read by getGoal on every setValue, so call setType before setValue for the goal to match.
     */
    private int type = 0;
    /**
     * Holds the value requested last, not the value now shown, and starts at 0, so the first
     * setValue animates up from an empty ring.
     */
    private float last = 0;
    /**
     * Kept so a new setValue can cancel the running animation before starting another.
     */
    private ValueAnimator animator;

    public DashedCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels per dp; each stroke, inset and dash length below is scaled by it.
        float density = getResources().getDisplayMetrics().density;
        externalCirclePainter = new ExternalCircle(0x66FFFFFF, density);
        internalCirclePainter = new InternalCircle(0x55FFFFFF, density);
        progressPainter = new Progress(Color.WHITE, density);
        // The marker is a filled white circle 15 dp across, drawn once into a bitmap; at density 2
        // that is 30 px.
        int marker = (int) (15 * density);
        Bitmap icon = Bitmap.createBitmap(marker, marker, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        new Canvas(icon).drawCircle(marker / 2f, marker / 2f, marker / 2f, paint);
        iconPainter = new IconPainter(icon);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * 1 = sleep (value and goal in seconds); anything else = steps.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        // The goal is read again on each call, so a goal changed elsewhere shows up on the next
        // setValue.
        progressPainter.setMax(getGoal());
        // Without the cancel, two animators would both set the value and the arc would jump
        // between them.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(last, value);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through Progress.setValue, which clamps it to the goal.
                progressPainter.setValue((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.start();
        // Set at once, not at the end of the animation.
        last = value;
    }

    private float getGoal() {
        if (type == 1) {
            PersonalConfig config = Tools.getPersonalConfig();
            // Sleep goal in seconds: 8 h 30 min gives 8 * 3600 + 30 * 60 = 30600.
            return config.getSleepGoalHour() * 3600 + config.getSleepGoalMin() * 60;
        }
        return Tools.getPersonalGoal().getStep();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each painter works out its own circle from the full view size.
        externalCirclePainter.onSizeChanged(w, h);
        internalCirclePainter.onSizeChanged(w, h);
        progressPainter.onSizeChanged(w, h);
        iconPainter.onSizeChanged(h, w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Later layers cover earlier ones: outer circle, dashed track, progress arc, then the
        // marker on top.
        externalCirclePainter.draw(canvas);
        internalCirclePainter.draw(canvas);
        progressPainter.draw(canvas);
        iconPainter.draw(canvas);
    }

    /**
     * A circle of the view's size (centred, fitting the smaller side) inset by "inset" px.
     */
    private static class Circle implements Painter {
        protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        protected final RectF bounds = new RectF();
        private final float inset;

        Circle(int color, float strokeWidth, float inset) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            this.inset = inset;
        }

        @Override
        public void setColor(int color) {
            paint.setColor(color);
        }

        @Override
        public int getColor() {
            return paint.getColor();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawOval(bounds, paint);
        }

        @Override
        public void onSizeChanged(int width, int height) {
            // The circle fits the smaller side and is pulled in by the inset: a 200 x 300 px view
            // with a 52 px inset gives radius 100 - 52 = 48, centred at (100, 150).
            float radius = Math.min(width, height) / 2f - inset;
            bounds.set(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius);
        }
    }

    /**
     * Thin circle through the top marker's centre.
     */
    private static class ExternalCircle extends Circle implements ExternalCirclePainter {
        ExternalCircle(int color, float density) {
            // The stroke is 1 dp wide, and the inset is 7.5 dp, half the 15 dp marker.
            super(color, density, 7.5f * density);
        }
    }

    /**
     * Wide dashed circle inside the outer one: the track of the progress arc.
     */
    private static class InternalCircle extends Circle implements InternalCirclePainter {
        InternalCircle(int color, float density) {
            // The stroke is 12 dp wide, and the inset is 26 dp from the view's edge.
            super(color, 12 * density, 26 * density);
            // Dashes 2 dp long with 3 dp gaps, starting at phase 0.
            paint.setPathEffect(new DashPathEffect(new float[]{2 * density, 3 * density}, 0));
        }
    }

    /**
     * The internal circle's dashes from the top, clockwise, over value / max of the ring.
     */
    private static class Progress extends InternalCircle implements ProgressPainter {
        /**
         * Until setMax is called the range is 0 to 100; setValue in the view always sets max to
         * the goal first.
         */
        private float min = 0;
        private float max = 100;
        private float value = 0;

        Progress(int color, float density) {
            super(color, density);
        }

        @Override
        public void setMax(float max) {
            this.max = max;
        }

        @Override
        public void setMin(float min) {
            this.min = min;
        }

        @Override
        public float setValue(float value) {
            // Clamped to the range, so going over the goal fills the ring and stops there: max
            // 8000 and value 10000 give 8000.
            this.value = Math.max(min, Math.min(max, value));
            return this.value;
        }

        @Override
        public void draw(Canvas canvas) {
            // With a goal of 0 or below, max is not above min and no arc is drawn, which also
            // avoids dividing by zero.
            if (max > min) {
                // The sweep starts at -90 degrees, the top, and runs clockwise in proportion to
                // the value: 4000 of 8000 sweeps 180 degrees.
                canvas.drawArc(bounds, -90, 360 * (value - min) / (max - min), false, paint);
            }
        }
    }
}
