package com.ixvirex.chuanyin.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks the country code. The list comes from country_code_list_en ("name*number"); the index of
 * the chosen entry is written to SharedPreferences "countrycode" under "countryIndex", which
 * LoginActivity, RegisterByPhoneFragment and ForgetByPhoneFragment read back in onResume.
 */
public class CountryActivity extends Activity {

    private ImageView country_iv_clearText;
    private EditText country_edt_search;
    private ListView country_lv_countryList;
    private TextView dialog;
    private SideBar sideBar;
    private CountrySortAdapter adapter;

    private List<CountrySortModel> mAllCountryList;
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
        getCountryList();
    }

    private void initView() {
        country_edt_search = (EditText) findViewById(R.id.country_et_search);
        country_lv_countryList = (ListView) findViewById(R.id.country_lv_list);
        country_iv_clearText = (ImageView) findViewById(R.id.country_iv_cleartext);

        dialog = (TextView) findViewById(R.id.country_dialog);
        sideBar = (SideBar) findViewById(R.id.country_sidebar);
        sideBar.setTextView(dialog);

        mAllCountryList = new ArrayList<CountrySortModel>();
        characterParserUtil = new CharacterParserUtil();
        adapter = new CountrySortAdapter();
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
                if (searchContent.length() > 0) {
                    adapter.updateListView(search(searchContent));
                } else {
                    adapter.updateListView(mAllCountryList);
                }
                country_lv_countryList.setSelection(0);
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    country_lv_countryList.setSelection(position);
                }

            }
        });

        country_lv_countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long arg3) {
                getSharedPreferences("countrycode", Context.MODE_PRIVATE).edit()
                        .putInt("countryIndex", adapter.getItem(position).index).commit();
                finish();
            }
        });
    }

    private void getCountryList() {
        String[] countryList = getResources().getStringArray(R.array.country_code_list_en);
        for (int i = 0; i < countryList.length; i++) {
            String[] country = countryList[i].split("\\*");
            String countrySortKey = characterParserUtil.getSelling(country[0]);
            mAllCountryList.add(new CountrySortModel(country[0], country[1], countrySortKey, i));
        }
        Collections.sort(mAllCountryList, pinyinComparator);
        adapter.updateListView(mAllCountryList);
    }

    /**
     * Entries whose name contains the text, whose spelling starts with it, or whose number
     * contains it.
     */
    private List<CountrySortModel> search(String str) {
        String key = str.toLowerCase();
        List<CountrySortModel> filterList = new ArrayList<CountrySortModel>();
        for (CountrySortModel model : mAllCountryList) {
            if (model.countryName.toLowerCase().contains(key)
                    || model.countrySortKey.toLowerCase().startsWith(key)
                    || model.simpleCountryNumber.contains(str)) {
                filterList.add(model);
            }
        }
        return filterList;
    }

    // A-Z by spelling, "#" (no letter) last
    private Comparator<CountrySortModel> pinyinComparator = new Comparator<CountrySortModel>() {
        @Override
        public int compare(CountrySortModel o1, CountrySortModel o2) {
            if (o1.sortLetters.equals("#") != o2.sortLetters.equals("#")) {
                return o1.sortLetters.equals("#") ? 1 : -1;
            }
            return o1.countrySortKey.compareToIgnoreCase(o2.countrySortKey);
        }
    };

    static class CountrySortModel extends CountryModel {

        int index; // index in country_code_list_en
        String sortLetters; // 显示首字母

        CountrySortModel(String countryName, String countryNumber, String countrySortKey, int index) {
            super(countryName, countryNumber, countrySortKey);
            this.index = index;
            String letter = countrySortKey.length() > 0 ? countrySortKey.substring(0, 1).toUpperCase() : "#";
            sortLetters = letter.matches("[A-Z]") ? letter : "#";
        }
    }

    private class CountrySortAdapter extends BaseAdapter {

        private List<CountrySortModel> mList = new ArrayList<CountrySortModel>();

        void updateListView(List<CountrySortModel> list) {
            mList = list;
            notifyDataSetChanged();
        }

        int getPositionForSection(char section) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).sortLetters.charAt(0) == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public CountrySortModel getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CountryActivity.this).inflate(
                        android.R.layout.simple_list_item_2, parent, false);
            }
            CountrySortModel model = mList.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(model.countryName);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(model.countryNumber);
            return convertView;
        }
    }
}
