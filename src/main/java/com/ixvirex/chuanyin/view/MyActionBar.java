/*
 * Custom title bar built from an inflated layout holding a back button, a right image button, a
 * title and a right-hand title text. Each constructor stores the XML attributes before calling
 * init. init inflates the layout into this frame and finds the child views. Only when attributes
 * exist does it apply the styled images, texts, background and visibility. The public setters
 * change those child views afterwards. The back button starts wired to this view's onClick, which
 * calls onBackPressed on the hosting activity unless a caller replaces that listener.
 */
package com.ixvirex.chuanyin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.running.Tools;

public class MyActionBar extends FrameLayout implements View.OnClickListener {
    private View view;
    private ImageView btnBack;
    private ImageView btnRight;
    private TextView tvTitle;
    private TextView tvRightTitle;
    private FrameLayout layout;
    private Context mContext;
    /**
     * Stays null after the one-argument constructor, in which case init skips styling and the
     * inflated layout's own defaults remain.
     */
    private AttributeSet attrs;

    public MyActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must be assigned before init runs, because init reads this field rather than a
        // parameter.
        this.attrs = attrs;
        init(context);
    }

    public MyActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        init(context);
    }

    public MyActionBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // With attachToRoot true, inflate returns this frame itself, so the lookups below search
        // the children that were just inflated.
        view = LayoutInflater.from(context).inflate(R.layout.my_actionbar_layout, this, true);
        layout = (FrameLayout) view.findViewById(R.id.layout);
        btnBack = (ImageView) view.findViewById(R.id.actionbar_back_button);
        btnBack.setOnClickListener(this);
        btnRight = (ImageView) view.findViewById(R.id.actionbar_setting_button);
        tvTitle = (TextView) view.findViewById(R.id.actionbar_title);
        tvRightTitle = (TextView) view.findViewById(R.id.actionbar_right_title);
        if (attrs != null) {
            // Attribute defaults: back selector drawable, launcher icon on the right, app name for
            // both titles, main action-bar colour, right button hidden, back button shown, right
            // title hidden.
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MyActionBar);
            int backButtonImgId = mTypedArray.getResourceId(R.styleable.MyActionBar_backButtonImg,
                    R.drawable.actionbar_back_selector);
            int rightButtonImgId = mTypedArray.getResourceId(R.styleable.MyActionBar_rightButtonImg,
                    R.drawable.ic_launcher);
            int titleId = mTypedArray.getResourceId(R.styleable.MyActionBar_titleText, R.string.app_name);
            int rightTitleId = mTypedArray.getResourceId(R.styleable.MyActionBar_rightTitleText, R.string.app_name);
            int backgroundId = mTypedArray.getResourceId(R.styleable.MyActionBar_actionbarBackground,
                    R.color.main_actionbar_color);
            boolean isRightButtonVisible = mTypedArray.getBoolean(R.styleable.MyActionBar_rightButtonVisible,
                    false);
            boolean isBackButtonVisible = mTypedArray.getBoolean(R.styleable.MyActionBar_backButtonVisible, true);
            boolean isRightTitleVisible = mTypedArray.getBoolean(R.styleable.MyActionBar_rightTitleVisible, false);
            // All values are read before recycle; the typed array must not be used after this
            // call.
            mTypedArray.recycle();
            // When Tools.isAr reports true, the _ar back selector is used and any backButtonImg
            // attribute is ignored.
            if (Tools.isAr(context)) {
                btnBack.setImageResource(R.drawable.actionbar_back_selector_ar);
            } else {
                btnBack.setImageResource(backButtonImgId);
            }
            btnRight.setImageResource(rightButtonImgId);
            // getResourceId returns the default when the attribute is a literal string rather than
            // a resource, so plain-text titles in XML show the app name instead.
            tvTitle.setText(context.getResources().getString(titleId));
            tvRightTitle.setText(context.getResources().getString(rightTitleId));
            layout.setBackgroundResource(backgroundId);
            btnRight.setVisibility(isRightButtonVisible ? View.VISIBLE : View.GONE);
            btnBack.setVisibility(isBackButtonVisible ? View.VISIBLE : View.GONE);
            tvRightTitle.setVisibility(isRightTitleVisible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * 设置返回键图标
     *
     * @param id
     */
    public void setBackButtonImage(int id) {
        btnBack.setImageResource(id);
    }

    /**
     * 设置返回键监听（替换内置的onBackPressed处理）
     *
     * @param listener
     */
    public void setOnBackButtonClickListener(OnClickListener listener) {
        // Replaces the built-in listener, so this view's onClick and its onBackPressed call no
        // longer run for the back button.
        btnBack.setOnClickListener(listener);
    }

    /**
     * 设置右键监听器
     *
     * @param listener
     */
    public void setOnRightButtonClickListener(OnClickListener listener) {
        btnRight.setOnClickListener(listener);
    }


    /**
     * 设置右侧标题键监听器
     *
     * @param listener
     */
    public void setOnRightTitleClickListener(OnClickListener listener) {
        tvRightTitle.setOnClickListener(listener);
    }

    /**
     * 设置右侧按钮是否可见
     *
     * @param visible
     */
    public void setRightButtonVisible(boolean visible) {
        // GONE also removes the button's space from the layout, unlike INVISIBLE.
        btnRight.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置返回键是否可见
     *
     * @param visible
     */
    public void setBackButtonVisible(boolean visible) {
        btnBack.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置右侧标题是否可见
     *
     * @param visible
     */
    public void setRightTitleVisible(boolean visible) {
        tvRightTitle.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 设置标题
     *
     * @param resid
     */
    public void setTitle(int resid) {
        tvTitle.setText(resid);
    }

    /**
     * 设置右侧菜单图标
     *
     * @param drawableId
     */
    public void setRightButtonImage(int drawableId) {
        btnRight.setImageResource(drawableId);
    }

    /**
     * 设置右侧按钮图标
     *
     * @param drawable
     */
    public void setRightButtonImageDrawable(Drawable drawable) {
        btnRight.setImageDrawable(drawable);
    }

    /**
     * 设置右侧标题
     *
     * @param rightTitle
     */
    public void setRightTitle(String rightTitle) {
        tvRightTitle.setText(rightTitle);
    }

    /**
     * 设置右侧标题
     *
     * @param resid
     */
    public void setRightTitle(int resid) {
        tvRightTitle.setText(resid);
    }

    /**
     * 设置整个actionbar背景
     *
     * @param resid
     */
    public void setBackGround(int resid) {
        layout.setBackgroundResource(resid);
    }

    public void setBackGroundColor(int color) {
        layout.setBackgroundColor(color);
    }

    /**
     * setBackground was added in API level 16, and the annotation suppresses the lint check for
     * newer-API calls.
     */
    @SuppressLint("NewApi")
    public void setBackGroundDrawable(Drawable drawable) {
        layout.setBackground(drawable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_button:
                // Requires the context this view was created with to be an Activity; otherwise the
                // cast throws ClassCastException.
                Activity activity = (Activity) mContext;
                activity.onBackPressed();
                break;


            default:
                break;
        }
    }
}
