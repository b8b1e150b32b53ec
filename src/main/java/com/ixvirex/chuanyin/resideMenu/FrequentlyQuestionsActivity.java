/*
 * Shows the frequently asked questions screen by inflating its layout; the activity does nothing
 * else.
 */
package com.ixvirex.chuanyin.resideMenu;

import android.app.Activity;
import android.os.Bundle;

import com.ixvirex.chuanyin.R;

public class FrequentlyQuestionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frequently_questions);
	}

}
