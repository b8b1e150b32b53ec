/*
 * Hosts the two password-reset pages, phone at index 0 and mail at index 1, in a ViewPager with
 * two tab headers and a sliding underline. A header tap or a swipe moves the pager. Each scroll
 * callback shifts the underline's start margin in proportion to the scroll, and each page
 * selection recolours the headers. A positive "intentId" extra opens the mail page at start;
 * LoginActivity sets it to 1 when the typed account contains "@".
 */
package com.ixvirex.chuanyin.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.running.RunningApp;

import java.util.ArrayList;
import java.util.List;

public class ForgetPasswdActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout mPhoneLinearLayout;
    private LinearLayout mMailLinearLayout;
    private TextView mPhoneTitle;
    private TextView mMailTitle;
    private LinearLayout mAll_rl;

    private ViewPager mViewPager;
    private ImageView mTabLine;// 滑动线
    /**
     * Pages are served straight from this list, so its order fixes the page indexes that onClick
     * and onPageSelected use.
     */
    private List<Fragment> fragmentList;// fragment列表
    private FragmentPagerAdapter mAdapter;
    private ForgetByMailFragment mailFragment;
    private ForgetByPhoneFragment phoneFragment;
    /**
     * Width in pixels, used to size the underline to half the screen and to place it while
     * scrolling.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_passwd);
        RunningApp.getInstance().addActivity(this);
        initview();
        initTabLine();
    }

    public void initview() {
        mAll_rl = (LinearLayout) findViewById(R.id.all_rl);
        mPhoneLinearLayout = (LinearLayout) findViewById(R.id.phone_layout);
        mMailLinearLayout = (LinearLayout) findViewById(R.id.mail_layout);
        mPhoneTitle = (TextView) findViewById(R.id.phone_title);
        mMailTitle = (TextView) findViewById(R.id.mail_title);
        mPhoneLinearLayout.setOnClickListener(this);
        mMailLinearLayout.setOnClickListener(this);
        // First value from resources; initTabLine replaces it with the window's display metrics
        // before any scroll callback uses it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // 初始化ViewPager
        mViewPager = (ViewPager) findViewById(R.id.reset_viewpager);
        // 创建要填充ViewPager的布局内容
        fragmentList = new ArrayList<Fragment>();
        // Phone is added first and mail second, matching index 0 for phone_layout and index 1 for
        // mail_layout in onClick.
        phoneFragment = new ForgetByPhoneFragment();
        mailFragment = new ForgetByMailFragment();
        fragmentList.add(phoneFragment);
        fragmentList.add(mailFragment);
        // 设置viewPad监听
        mViewPager.setAdapter(new MyFragmentStatePageAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(new TabOnPageChangeListener());
        // The limit is larger than the two pages, so neither page is torn down when the other is
        // shown.
        mViewPager.setOffscreenPageLimit(4);

        // A missing extra gives -1, so only a positive id switches to the mail page; without it
        // the pager stays on page 0.
        int id = getIntent().getIntExtra("intentId", -1);
        if (id > 0) {
            Log.i("lsj", id + "");
            changeFragment(1);
        }
    }

    /**
     * 初始化滑动线
     */
    private void initTabLine() {
        // 取得屏幕的宽度
        mTabLine = (ImageView) findViewById(R.id.tab_line);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        // 获取布局对象
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine
                .getLayoutParams();
        // 设置布局宽度
        lp.width = screenWidth / 2;
        // 设置布局对象
        mTabLine.setLayoutParams(lp);
    }

    private void changeFragment(int tabs) {
        // The true flag animates the move, so onPageScrolled fires along the way and the underline
        // slides instead of jumping.
        mViewPager.setCurrentItem(tabs, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_layout:
                changeFragment(0);
                break;
            case R.id.mail_layout:
                changeFragment(1);
                break;
        }
    }

    // 遍历ViewPager中的fragment列表
    class MyFragmentStatePageAdapter extends FragmentStatePagerAdapter {

        public MyFragmentStatePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initview instead of new ones, so the activity's
            // phoneFragment and mailFragment fields refer to the pages shown.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }
    }

    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine
                    .getLayoutParams();
            // The margin follows the fractional page position; for example, with a 1080 px screen,
            // position 0 and offset 0.5 give 0.5 * 1080 / 2 = 270 px, halfway across the first
            // tab.
            lp.setMarginStart((int) ((position + positionOffset) * screenWidth / 2));
            mTabLine.setLayoutParams(lp);
        }

        @SuppressLint({
                "ResourceAsColor", "NewApi"
        })
        @Override
        public void onPageSelected(int position) {
            // The selected tab's title gets size_external and the other gets size_base; there are
            // only two pages, so other positions do not occur.
            switch (position) {
                case 0:
                    mPhoneTitle.setTextColor(getResources().getColor(R.color.size_external));
                    mMailTitle.setTextColor(getResources().getColor(R.color.size_base));
                    break;
                case 1:
                    mMailTitle.setTextColor(getResources().getColor(R.color.size_external));
                    mPhoneTitle.setTextColor(getResources().getColor(R.color.size_base));
                    break;
            }
        }
    }
}
