/*
 * Shows a searchable, letter-indexed country list built from a string resource and saves the
 * chosen entry's position in that resource. onCreate binds views and listeners, then
 * getCountryList parses each entry, derives its pinyin sort key and sort letter, sorts the list
 * with CityComparator and hands it to the adapter. Typing filters the full list, the side bar
 * jumps to the first entry of a letter, and a tap maps the entry back to its index in the raw
 * array, not its sorted position, before the screen closes.
 */
package com.ixvirex.chuanyin.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.info.CityComparator;
import com.ixvirex.chuanyin.info.CitySortAdapter;
import com.ixvirex.chuanyin.info.CitySortModel;
import com.ixvirex.chuanyin.info.GetCityNameSort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Picks the country code. The list comes from country_code_list_en ("name*number") and is shown,
 * sorted and searched as info/CityActivity does its cities; the index of the chosen entry is
 * written to SharedPreferences "countrycode" under "countryIndex", which LoginActivity,
 * RegisterByPhoneFragment and ForgetByPhoneFragment read back in onResume.
 */
public class CountryActivity extends Activity {

    private ImageView country_iv_clearText;
    private EditText country_edt_search;
    private ListView country_lv_countryList;
    private TextView dialog;
    private SideBar sideBar;
    private CitySortAdapter adapter;

    private String[] countryList;
    /**
     * The full sorted list. search returns new lists, so this one stays intact and is shown again
     * whenever the search box is emptied.
     */
    private List<CitySortModel> mAllCountryList;
    private GetCityNameSort countryChangeUtil;
    private CharacterParserUtil characterParserUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.coogame_country);

        initView();
        setListener();
        // This must run after initView, which creates mAllCountryList, the adapter and both
        // utility objects used here.
        getCountryList();
    }

    private void initView() {
        country_edt_search = (EditText) findViewById(R.id.country_et_search);
        country_lv_countryList = (ListView) findViewById(R.id.country_lv_list);
        country_iv_clearText = (ImageView) findViewById(R.id.country_iv_cleartext);

        dialog = (TextView) findViewById(R.id.country_dialog);
        sideBar = (SideBar) findViewById(R.id.country_sidebar);
        sideBar.setTextView(dialog);

        mAllCountryList = new ArrayList<CitySortModel>();
        countryChangeUtil = new GetCityNameSort();
        characterParserUtil = new CharacterParserUtil();
        adapter = new CitySortAdapter(this, mAllCountryList);
        country_lv_countryList.setAdapter(adapter);
    }

    private void setListener() {
        country_iv_clearText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                country_edt_search.setText("");
                adapter.updateListView(mAllCountryList);
            }
        });

        country_edt_search.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                String searchContent = country_edt_search.getText().toString();
                if (searchContent.equals("")) {
                    country_iv_clearText.setVisibility(View.INVISIBLE);
                } else {
                    country_iv_clearText.setVisibility(View.VISIBLE);
                }
                // An empty box shows the full list; any other text shows a filtered copy in sorted
                // order.
                if (searchContent.length() > 0) {
                    adapter.updateListView(countryChangeUtil.search(searchContent, mAllCountryList));
                } else {
                    adapter.updateListView(mAllCountryList);
                }
                // Jumps back to the top after every change, so the first match is in view.
                country_lv_countryList.setSelection(0);
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // A '#' from the side bar matches entries whose sort letter is '#', which
                // CityComparator places last.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    country_lv_countryList.setSelection(position);
                }

            }
        });

        country_lv_countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                CitySortModel country = (CitySortModel) adapter.getItem(position);
                // Rebuilds the raw "name*number" string to find the entry's place in countryList,
                // because its sorted or filtered position differs from that; with duplicate
                // entries indexOf gives the first one.
                int index = Arrays.asList(countryList).indexOf(country.cityName + "*" + country.cityNumber);
                // commit writes synchronously, so the value is stored before finish and is there
                // for the reading screen's onResume.
                getSharedPreferences("countrycode", Context.MODE_PRIVATE).edit()
                        .putInt("countryIndex", index).commit();
                finish();
            }
        });
    }

    private void getCountryList() {
        countryList = getResources().getStringArray(R.array.country_code_list_en);
        for (int i = 0; i < countryList.length; i++) {
            // Splits on the literal asterisk, which is escaped because split takes a regex;
            // country[0] is the name and country[1] the number.
            String[] country = countryList[i].split("\\*");
            String countrySortKey = characterParserUtil.getSelling(country[0]);
            CitySortModel countrySortModel = new CitySortModel(country[0], country[1], countrySortKey);
            countrySortModel.sortLetters = countryChangeUtil.getSortLetterBySortKey(countrySortKey);
            mAllCountryList.add(countrySortModel);
        }
        // Sorts in place the same list the adapter already holds, so updateListView only triggers
        // the redraw.
        Collections.sort(mAllCountryList, new CityComparator());
        adapter.updateListView(mAllCountryList);
    }
}
