/*
 * Builds the Mine tab, sending each row's click to its screen and the head-picture row to a system
 * image picker. The picked image comes back through onActivityResult. It is decoded, re-encoded as
 * JPEG at quality 100, written to a file under the SD path, stored in MainActivity.photoCache and
 * uploaded. The upload's outcome arrives as a message on iconHandler, and any exception along the
 * way is reported through the same handler as a failure.
 */
package com.ixvirex.chuanyin.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.antilost.BluetoothAntiLost;
import com.ixvirex.chuanyin.cloud.VolleyTest;
import com.ixvirex.chuanyin.guidepage.PersonalTnformationSettingActivity;
import com.ixvirex.chuanyin.info.CityActivity;
import com.ixvirex.chuanyin.login.LoginActivity;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.resideMenu.FrequentlyQuestionsActivity;
import com.ixvirex.chuanyin.resideMenu.SettingActivity;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.selfupdate.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The fourth tab: one row per screen of the user's own, each row opens its activity. The head
 * picture row opens Android's picker instead; the picked picture becomes the head icon.
 */
public class MineFragment extends Fragment implements OnClickListener {
    /**
     * Request code that lets onActivityResult ignore the results of other requests.
     */
    private static final int PICK_HEAD_ICON = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mineView = inflater.inflate(R.layout.mine_fragment, container, false);
        mineView.findViewById(R.id.mine_head_icon).setOnClickListener(this);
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
            case R.id.mine_head_icon:
                // ACTION_GET_CONTENT with an image type lets an installed picker return a content
                // Uri for one picture.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_HEAD_ICON);
                break;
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

    /**
     * The picked picture, as a JPEG, goes into the file VolleyTest.postUserIconFile sends and into
     * MainActivity.photoCache, which the Rank tab shows, and is uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick arrives with a result other than RESULT_OK and leaves the file and
        // cache untouched.
        if (requestCode != PICK_HEAD_ICON || resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            // decodeStream returns null when the content cannot be decoded; compress then throws
            // and the catch reports failure with message 2.
            Bitmap picture = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(data.getData()));
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
            File icon = new File(Tools.getSDPath() + Constants.DownloadPath + Constants.USER_ICON_NAME);
            // mkdirs creates the folders on first use, so that opening the output stream can
            // succeed.
            icon.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(icon);
            // The cache is set before the write, so it holds the new picture even if writing the
            // file then fails and message 2 is sent.
            MainActivity.photoCache = jpeg.toByteArray();
            out.write(MainActivity.photoCache);
            out.close();
            // The upload's answer comes back as a message on iconHandler, handled below.
            VolleyTest.postUserIconFile(iconHandler);
        } catch (Exception e) {
            // Any failure in decoding, writing or starting the upload shows the same toast as a
            // failed upload.
            iconHandler.sendEmptyMessage(2);
        }
    }

    // The answers of postUserIconFile: 1 saved (VolleyTest stored the url), 2 failed, 3 the account
    // was logged in elsewhere, which logs out as the Sports tab does.
    private Handler iconHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The upload may answer after the tab is gone: the app context serves then too.
            RunningApp app = RunningApp.getInstance();
            switch (msg.what) {
                case 1:
                    Tools.makeToast(app.getString(R.string.mine_head_icon_saved));
                    break;
                case 2:
                    Tools.makeToast(app.getString(R.string.mine_head_icon_failed));
                    break;
                case 3:
                    Tools.makeToast(app.getString(R.string.account_other_place_logout));
                    // The user is marked logged out before the login screen opens. NEW_TASK is
                    // required when starting an activity from the application context, which is
                    // not an Activity.
                    Tools.setLogin(app, false);
                    app.startActivity(new Intent(app, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    RunningApp.getInstance().AppExit();
                    break;
                default:
                    break;
            }
        }
    };
}
