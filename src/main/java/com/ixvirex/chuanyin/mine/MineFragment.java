package com.ixvirex.chuanyin.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.antilost.BluetoothAntiLost;
import com.ixvirex.chuanyin.guidepage.PersonalTnformationSettingActivity;
import com.ixvirex.chuanyin.info.CityActivity;
import com.ixvirex.chuanyin.resideMenu.FrequentlyQuestionsActivity;
import com.ixvirex.chuanyin.resideMenu.SettingActivity;

/**
 * The fourth tab: one row per screen of the user's own, each row opens its activity.
 */
public class MineFragment extends Fragment implements OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mineView = inflater.inflate(R.layout.mine_fragment, container, false);
        mineView.findViewById(R.id.mine_personal_information).setOnClickListener(this);
        mineView.findViewById(R.id.mine_city).setOnClickListener(this);
        mineView.findViewById(R.id.mine_anti_lost).setOnClickListener(this);
        mineView.findViewById(R.id.mine_setting).setOnClickListener(this);
        mineView.findViewById(R.id.mine_questions).setOnClickListener(this);
        return mineView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_personal_information:
                startActivity(new Intent(getActivity(), PersonalTnformationSettingActivity.class));
                break;
            case R.id.mine_city:
                startActivity(new Intent(getActivity(), CityActivity.class));
                break;
            case R.id.mine_anti_lost:
                startActivity(new Intent(getActivity(), BluetoothAntiLost.class));
                break;
            case R.id.mine_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.mine_questions:
                startActivity(new Intent(getActivity(), FrequentlyQuestionsActivity.class));
                break;
            default:
                break;
        }
    }
}
