/*
 * Adapts a list of CitySortModel to single-text rows, each showing cityName. The whole list can be
 * swapped at once. getPositionForSection lets a letter index jump to the first entry with a given
 * sort letter, which only lands on a group's start when the list is already sorted by letter.
 */
package com.ixvirex.chuanyin.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the city list (and of login/CountryActivity's country list), one name each.
 */
public class CitySortAdapter extends BaseAdapter {
    private Context mContext;
    private List<CitySortModel> mList;

    public CitySortAdapter(Context context, List<CitySortModel> list) {
        mContext = context;
        mList = list;
    }

    /**
     * The adapter keeps the caller's list object rather than a copy, so later changes to that list
     * show up on the next refresh.
     */
    public void updateListView(List<CitySortModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * First position whose sort letter is the given one, -1 when there is none.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mList.size(); i++) {
            // A char is compared with an int code here: section 66 ('B') matches the first entry
            // whose sortLetters starts with B.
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
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mList.get(position).cityName);
        return convertView;
    }
}
