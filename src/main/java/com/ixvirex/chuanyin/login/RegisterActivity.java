/*
 * Hosts a two-page registration screen: a ViewPager shows the phone fragment at page 0 and the
 * mail fragment at page 1. Tapping a tab header only moves the pager. The pager's listener then
 * slides the underline image and recolors the two titles, so the visible tab state always follows
 * the pager, whether the page changed by tap or by swipe.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.view.MyActionBar;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends FragmentActivity implements
		View.OnClickListener {
	private ViewPager mViewPager;
	private List<Fragment> fragmentList;
	private RegisterByPhoneFragment phoneFragment;
	private RegisterByMailFragment mailFragment;
	private TextView mPhoneTitle, mMailTitle;

	private LinearLayout mPhoneLinearLayout, mMailLinearLayout;
	private EditText mUserName, mVerifiCode, mMailName;
	private Button mRegister;
	private RelativeLayout mCountryCode;

	private FragmentPagerAdapter mAdapter;
	private ImageView mTabLine;
	private LinearLayout mAll_rl;
	/**
	 * Holds the screen width in pixels, used for the underline width and its offset; initTabLine
	 * overwrites the value set in initview with one read from the default display.
	 */
	private int screenWidth;
	private MyActionBar actionbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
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

		screenWidth = getResources().getDisplayMetrics().widthPixels;

		mViewPager = (ViewPager) findViewById(R.id.register_viewpager);
		fragmentList = new ArrayList<Fragment>();

		phoneFragment = new RegisterByPhoneFragment();
		mailFragment = new RegisterByMailFragment();
		// List order is the page index: 0 is phone and 1 is mail, the same indexes that onClick
		// and onPageSelected use.
		fragmentList.add(phoneFragment);
		fragmentList.add(mailFragment);

		// The adapter reads fragmentList, so the list must be filled before it is set.
		mViewPager
				.setAdapter(new MyFragmentStatePageAdapter(
						getSupportFragmentManager()));

		mViewPager.setOnPageChangeListener(new TabOnPageChangeListener());
		// A limit above the two pages keeps both fragments alive, so text typed in one tab
		// survives switching to the other.
		mViewPager.setOffscreenPageLimit(4);
	}

	private void initTabLine() {
		mTabLine = (ImageView) findViewById(R.id.tab_line);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine
				.getLayoutParams();

		// Two tabs share the width, so the underline is half the screen: 540 px on a 1080 px
		// screen.
		lp.width = screenWidth / 2;
		mTabLine.setLayoutParams(lp);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 切换Fragment
	 * 
	 * @param tabs
	 */
	private void changeFragment(int tabs) {
		// The smooth scroll fires the listener's onPageScrolled and onPageSelected calls, which
		// move the underline and recolor the titles.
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

	class MyFragmentStatePageAdapter extends FragmentStatePagerAdapter {

		public MyFragmentStatePageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances held in fragmentList rather than creating new fragments per
			// call.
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
		public void onPageScrolled(int position, float offset,
				int offsetPixels) {

			// The cast assumes the underline's parent is a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine
					.getLayoutParams();
			// The start margin is the page position, swipe fraction included, times half the screen
			// width. For example, page 1 on a 1080 px screen gives 540.
			lp.setMarginStart((int) ((position + offset) * screenWidth / 2));
			mTabLine.setLayoutParams(lp);
		}

		@SuppressLint({ "ResourceAsColor", "NewApi" })
		@Override
		public void onPageSelected(int position) {
			// The selected title gets size_external and the other gets size_base; any position
			// besides 0 and 1 changes nothing.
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
