/*
 * Shows a full-screen city list, indexed by letter, that is loaded from a string array resource.
 * The user can filter it by typing, jump to a side-bar letter, and tap a city to upload its
 * number. onCreate binds the views and builds the adapter over mAllCityList first, then wires the
 * listeners, then fills and sorts the list, so the adapter already exists when getCityList updates
 * it. A tap hands the number to VolleyTest with the handler field as the reply channel. The
 * handler closes the blocking progress dialog and, on success, saves the name and number through
 * Tools and closes the screen.
 */
package com.ixvirex.chuanyin.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.cloud.NetUtils;
import com.ixvirex.chuanyin.cloud.VolleyTest;
import com.ixvirex.chuanyin.login.CharacterParserUtil;
import com.ixvirex.chuanyin.login.SideBar;
import com.ixvirex.chuanyin.running.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityActivity extends Activity {

    private ImageView city_iv_clearText;
    private EditText city_edt_search;
    private ListView city_lv_cityList;
    private TextView dialog;
    private SideBar sideBar;
    private CitySortAdapter adapter;

    /**
     * Full city list in sorted order; the adapter shows either this list or a filtered list built
     * from it by GetCityNameSort.search.
     */
    private List<CitySortModel> mAllCityList;
    private CityComparator pinyinComparator;

    private GetCityNameSort cityChangeUtil;
    private CharacterParserUtil characterParserUtil;

    String TAG = "CityActivity";

    /**
     * Reply codes that the upload posts to handler, matched in handleMessage.
     */
    public static final int CITY_NUMBER_SUCCESS = 1;
    public static final int CITY_NUMBER_FAILED = 2;

    private ProgressDialog cityProgressDialog;

    /**
     * Set on each list tap and read by the handler on success, so they describe the city whose
     * upload is pending.
     */
    private String mCityName = null;
    private String mCityNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.coogame_country);

        // Order matters: getCityList calls adapter.updateListView, and the adapter is only created
        // in initView.
        initView();
        setListener();
        getCityList();
    }

    private void initView() {
        city_edt_search = (EditText) findViewById(R.id.country_et_search);
        city_lv_cityList = (ListView) findViewById(R.id.country_lv_list);
        city_iv_clearText = (ImageView) findViewById(R.id.country_iv_cleartext);

        dialog = (TextView) findViewById(R.id.country_dialog);
        sideBar = (SideBar) findViewById(R.id.country_sidebar);

        mAllCityList = new ArrayList<CitySortModel>();
        pinyinComparator = new CityComparator();
        cityChangeUtil = new GetCityNameSort();
        characterParserUtil = new CharacterParserUtil();
        // 根据a-z进行排序源数据
        Collections.sort(mAllCityList, pinyinComparator);
        // The adapter wraps mAllCityList while it is still empty; getCityList fills it afterwards.
        adapter = new CitySortAdapter(this, mAllCityList);
        city_lv_cityList.setAdapter(adapter);
    }

    private void setListener() {
        city_iv_clearText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                city_edt_search.setText("");
                Collections.sort(mAllCityList, pinyinComparator);
                adapter.updateListView(mAllCityList);
            }
        });

        city_edt_search.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                String searchContent = city_edt_search.getText().toString();
                // The clear icon is visible only while the box holds text.
                if (searchContent.equals("")) {
                    city_iv_clearText.setVisibility(View.INVISIBLE);
                } else {
                    city_iv_clearText.setVisibility(View.VISIBLE);
                }
                // Non-empty text shows only the matches from search over the full list; empty text
                // restores the full list.
                if (searchContent.length() > 0) {
                    ArrayList<CitySortModel> fileterList = (ArrayList<CitySortModel>) cityChangeUtil
                            .search(searchContent, mAllCityList);
                    adapter.updateListView(fileterList);
                } else {
                    adapter.updateListView(mAllCityList);
                }
                // Scrolls back to the top after every edit so the first match stays in view.
                city_lv_cityList.setSelection(0);
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; -1 means no row starts
                // that section, so the list keeps its position.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    city_lv_cityList.setSelection(position);
                }

            }
        });

        city_lv_cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                // Repeats the text watcher's search so that position indexes the same list the
                // adapter is showing; with an empty box it indexes mAllCityList directly.
                String searchContent = city_edt_search.getText().toString();
                if (searchContent.length() > 0) {
                    ArrayList<CitySortModel> fileterList = (ArrayList<CitySortModel>) cityChangeUtil
                            .search(searchContent, mAllCityList);
                    mCityName = fileterList.get(position).cityName;
                    mCityNumber = fileterList.get(position).cityNumber;
                } else {
                    mCityName = mAllCityList.get(position).cityName;
                    mCityNumber = mAllCityList.get(position).cityNumber;
                }
                VolleyTest volleyTest = new VolleyTest();
                // -1 from getAPNType is handled as no network: a toast only, with no upload and no
                // dialog.
                if (NetUtils.getAPNType(CityActivity.this) == -1) {
                    Toast.makeText(CityActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                } else {
                    volleyTest.uploadCityNumber(handler, mCityNumber);
                    // The dialog is indeterminate and not cancelable, so no other city can be
                    // tapped until the handler dismisses it.
                    cityProgressDialog = ProgressDialog.show(CityActivity.this,
                            getString(R.string.city_uploading),
                            getString(R.string.wait_time), true, false);

                    Log.i(TAG, "mCityName=" + mCityName);
                    Log.i(TAG, "mCityNumber=" + mCityNumber);
                }
            }
        });
    }

    private void getCityList() {
        // Each entry is split at '*': the part before is the name and the part after is the
        // number, so "A*12" gives name "A" and number "12". An entry without '*' makes city[1]
        // throw.
        String[] cityList = getResources().getStringArray(R.array.city_list);
        int length = cityList.length;
        for (int i = 0; i < length; i++) {
            String[] city = cityList[i].split("\\*");
            String cityName = city[0];
            String cityNumber = city[1];
            String citySortKey = characterParserUtil.getSelling(cityName);
            CitySortModel citySortModel = new CitySortModel(cityName,
                    cityNumber, citySortKey);
            // The index letter comes from the spelling returned by getSelling; when that gives
            // null, the raw name is tried instead.
            String sortLetter = cityChangeUtil
                    .getSortLetterBySortKey(citySortKey);
            if (sortLetter == null) {
                sortLetter = cityChangeUtil.getSortLetterBySortKey(cityName);
            }
            citySortModel.sortLetters = sortLetter;
            mAllCityList.add(citySortModel);
        }
        // Sorts once after all entries are added, then pushes the sorted list to the adapter.
        Collections.sort(mAllCityList, pinyinComparator);
        adapter.updateListView(mAllCityList);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Built during field setup on the thread that creates the activity, so it runs on that
     * thread's looper. Because the click listener runs on the same thread, cityProgressDialog is
     * always assigned before any reply is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success is the only case that stores the city through Tools and finishes the
                // activity; failure and the timeout case only dismiss the dialog and show a toast.
                case CITY_NUMBER_SUCCESS:
                    cityProgressDialog.dismiss();
                    Tools.makeToast(getString(R.string.city_upload_success));
                    Tools.setCityName(mCityName);
                    Tools.setCityNumber(mCityNumber);
                    finish();
                    break;
                case CITY_NUMBER_FAILED:
                    cityProgressDialog.dismiss();
                    Tools.makeToast(getString(R.string.city_upload_failed));
                    break;
                case 5:
                    // request timed out
                    cityProgressDialog.dismiss();
                    Tools.makeToast(getResources().getString(R.string.timeout_error));
                    break;
                default:
                    break;
            }
        }
    };
}
