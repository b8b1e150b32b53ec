/*
 * Shows a step ranking page: a list of users with their rank and steps, plus the current user's
 * rank, steps, name, avatar and a percentage summary. Once the view exists, each time the page
 * becomes visible setUserVisibleHint asks VolleyTest for the list and passes it the static
 * mHandler. The handler parses the JSON reply into fields and calls initData, which rebuilds
 * mRankListInfo and refreshes MyAdapter. onResume fills in the user's own name and avatar. A
 * broadcast receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.ixvirex.chuanyin.rank;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.album.BitmapUtils;
import com.ixvirex.chuanyin.cloud.VolleyTest;
import com.ixvirex.chuanyin.guidepage.RankCitySettingReminderActivity;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.running.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankFragment extends Fragment implements OnClickListener {
    private static final String TAG = "RankFragment";

    private View mRankView;
    private ListView mRankList;
    private MyAdapter mRankAdapter;
    private ArrayList<RankInfo> mRankListInfo;
    private JSONArray jsonArray;
    private String mFormat;
    private TextView mSummary;
    private TextView myRankTV;
    private TextView myNameTV;
    private TextView myStepTV;
    private ImageView userIcon;

    private String rankPersentStr;
    private int myRank;
    private int mySteps;
    private ImageView mShare;
    /**
     * The message what value that handleMessage parses as a rank reply; the timeout case uses the
     * literal 5 instead.
     */
    public static final int RANKLIST = 1;
    /**
     * Public and static, so it can be reached without a fragment reference; it is null until
     * onCreateView first runs and is replaced on each later run.
     */
    public static Handler mHandler;
    /**
     * Acts only on the custom "download_icon_end" action, passing a fixed temp image path to
     * Tools.convertFileToBitmap.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("download_icon_end".equals(action)) {
                Tools.convertFileToBitmap("/T-Band/download/temp/temp.jpg");
            }

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRankView = inflater.inflate(R.layout.rank_fragment, container, false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("download_icon_end");
        // Registered on the host activity, so it must be unregistered from an activity, which
        // onDestroy does.
        getActivity().registerReceiver(mBroadcastReceiver, filter);
        // Must run before any reply is handled, because initData uses the list, adapter and header
        // views that initView creates.
        initView();
        // Created on the thread running onCreateView, the main thread, so handleMessage runs there
        // and may update views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case RANKLIST:
                    // Expected shape:
                    // {"body":{"rankList":[...],"rank":n,"rankPersent":"...","step":n}}; if any of
                    // these keys is missing or the text is not JSON, the catch below skips
                    // initData and the list keeps its previous rows.
                    String result = msg.getData().getString("rank_result");
                    Log.i("hph", "rank_result=" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonArray = jsonObject.getJSONObject("body")
                                .getJSONArray("rankList");
                        myRank = jsonObject.getJSONObject("body").getInt("rank");
                        rankPersentStr = jsonObject.getJSONObject("body")
                                .getString("rankPersent");
                        mySteps = jsonObject.getJSONObject("body").getInt("step");
                        initData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // A timeout reply; getResources needs an attached fragment, hence the getActivity
                // check before showing the toast.
                case 5:
                    if (getActivity() != null) {
                        Tools.makeToast(getResources().getString(
                                R.string.timeout_error));
                        Log.i("hph333", "rank timeout_error");
                    }
                    break;
                }
            }
        };
        // A page made visible before its view existed asks for the list now.
        if (getUserVisibleHint()) {
            // Calls back into this class's override, which now sees mRankView set and sends the
            // request.
            setUserVisibleHint(true);
        }

        return mRankView;
    }

    /**
     * Finds the header and list views, wires the share button and attaches an adapter over an
     * empty list, so the list shows no rows until the first reply.
     */
    private void initView() {
        mSummary = (TextView) mRankView.findViewById(R.id.rank_summary);
        myRankTV = (TextView) mRankView.findViewById(R.id.my_rank);
        myNameTV = (TextView) mRankView.findViewById(R.id.my_name);
        myStepTV = (TextView) mRankView.findViewById(R.id.my_step);
        userIcon = (ImageView) mRankView.findViewById(R.id.avator);
        mShare = (ImageView) mRankView.findViewById(R.id.share);
        mShare.setOnClickListener(this);
        mRankList = (ListView) mRankView.findViewById(R.id.rank_fragment);
        // Created before the adapter because getCount reads this list's size.
        mRankListInfo = new ArrayList<RankInfo>();

        mRankAdapter = new MyAdapter();
        mRankList.setAdapter(mRankAdapter);
        Log.i("hph", "initView()");
    }

    /**
     * Rebuilds mRankListInfo from jsonArray. It clears first so that a second reply replaces the
     * list instead of appending duplicates. The header texts are set only when jsonArray is
     * non-null and the fragment is still attached (a reply can arrive after the user left).
     */
    private void initData() {
        mRankListInfo.clear();
        if (jsonArray != null && getActivity() != null) {
            mFormat = getActivity().getResources()
                    .getString(R.string.rank_summary);
            // The rank_summary string resource is used as a format pattern with rankPersentStr as
            // its argument.
            mSummary.setText(String.format(mFormat, rankPersentStr));
            Log.i("lsj", "rankPersentStr = " + rankPersentStr);
            myRankTV.setText("" + myRank);
            myStepTV.setText("" + mySteps);
            // Each entry is parsed on its own, so a malformed entry is skipped by the catch and
            // the loop goes on; for entries with steps 1200, 0 and 800, two rows are added.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Log.i("lsj", "jsonArray.length() = " + jsonArray.length());
                    RankInfo rankItem = new RankInfo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int rank = jsonObject.getInt("rank");
                    String name = jsonObject.getString("name");
                    int step = jsonObject.getInt("step");
                    String icon = jsonObject.getString("icon");
                    // only users with steps are listed
                    if (step > 0) {
                        rankItem.setRank(rank);
                        rankItem.setName(name);
                        rankItem.setSteps(step);
                        rankItem.setHeadUrl(icon);
                        mRankListInfo.add(rankItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Called once after the whole loop, so the list redraws once with the full new
            // contents.
            mRankAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.share:
            // Delegates sharing to Tools.shareMsg with a fixed image file name; only the share
            // view is wired to this listener.
            Tools.shareMsg(getActivity(), "T-Band_share.jpg", 60, 48);
        default:
            break;
        }
    }

    /**
     * Supplies one row per mRankListInfo entry, in list order, with the position used as the item
     * id.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter() {
            // Takes the inflater from the activity, which exists here because the adapter is built
            // in initView during onCreateView.
            this.mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return mRankListInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return mRankListInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, reading its cached child views from the tag
            // instead of searching for them again.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                Log.i("hph", "convertView == null");
                convertView = mInflater.inflate(R.layout.rank_list_item, null);
                holder.rank = (TextView) convertView.findViewById(R.id.rank);
                holder.avator = (ImageView) convertView.findViewById(R.id.avator);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.step = (TextView) convertView.findViewById(R.id.step);
                convertView.setTag(holder);
            } else {
                Log.i("hph", "convertView null");
                holder = (ViewHolder) convertView.getTag();
            }

            holder.rank.setText("" + mRankListInfo.get(position).getRank());
            String url = mRankListInfo.get(position).getHeadUrl();
            Log.i("hph", "url rank=" + url);
            // urls ending in "11" are treated as having no avatar
            if (url.endsWith("11")) {
                url = "";
            }
            // Runs on every bind, so a recycled row's ImageView is always pointed at the current
            // row's url.
            ImageLoader.getInstance().displayImage(url, holder.avator,
                    Tools.getUpdateImageOptions());

            String name = mRankListInfo.get(position).getName();
            // Entries with an empty or null name show the generic username string.
            if (TextUtils.isEmpty(name)) {
                name = getString(R.string.username);
            }

            holder.name.setText(name);
            holder.step.setText("" + mRankListInfo.get(position).getSteps());
            // Styling depends on list position, not on the rank value: positions 0, 1 and 2 get
            // sizes 28, 24 and 20 with their own colors, and all others get 16. Every branch sets
            // both color and size so a recycled top row does not keep its larger style.
            if (position == 0) {
                holder.rank.setTextColor(getResources().getColor(R.color.rank1));
                holder.rank.setTextSize(28);
                holder.step.setTextColor(getResources().getColor(R.color.rank1));
                holder.step.setTextSize(28);
            } else if (position == 1) {
                holder.rank.setTextColor(getResources().getColor(R.color.rank2));
                holder.rank.setTextSize(24);
                holder.step.setTextColor(getResources().getColor(R.color.rank2));
                holder.step.setTextSize(24);
            } else if (position == 2) {
                holder.rank.setTextColor(getResources().getColor(R.color.rank3));
                holder.rank.setTextSize(20);
                holder.step.setTextColor(getResources().getColor(R.color.rank3));
                holder.step.setTextSize(20);
            } else {
                holder.rank.setTextColor(getResources().getColor(R.color.text_normal_color));
                holder.rank.setTextSize(16);
                holder.step.setTextColor(getResources().getColor(R.color.text_normal_color));
                holder.step.setTextSize(16);
            }
            return convertView;

        }
    }

    /**
     * Holds one row's child views and is stored as that row's tag, which getView reads back on
     * reuse.
     */
    private class ViewHolder {
        public TextView rank;
        public ImageView avator;
        public TextView name;
        public TextView step;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user's own name and avatar are reread each time the fragment resumes, separately
        // from the rank reply.
        String userName = Tools.getUsrName(getActivity());
        if (TextUtils.isEmpty(userName)) {
            userName = getString(R.string.username);
        }
        myNameTV.setText(userName);
        // Cached photo bytes in MainActivity take precedence; only when there are none is the
        // avatar loaded from the user icon URL.
        if (MainActivity.photoCache == null) {
            ImageLoader.getInstance().displayImage(Tools.getUserIconUrl(),
                    userIcon, Tools.getUpdateImageOptions());
        } else {
            userIcon.setImageBitmap(BitmapUtils
                    .getBitmapFromBytes(MainActivity.photoCache));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The rank list is requested each time the page becomes visible once its view exists (else
        // onCreateView asks), and the reply goes to whatever handler onCreateView last created.
        // The city reminder opens on every visible call while the city number stays "000".
        if (isVisibleToUser && mRankView != null) {
            // A new VolleyTest is made for each request and given the current static handler for
            // the reply.
            VolleyTest volleyTest = new VolleyTest();
            volleyTest.downRankList(mHandler);
            // "000" means no city has been set yet
            if (Tools.getCityNumber().equals("000")) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),
                        RankCitySettingReminderActivity.class);
                startActivity(intent);
            }
            Log.i("hph", "rank onResume");
            Log.i(TAG, "cityNumber=" + Tools.getCityNumber());
        } else {
            // mRankListInfo stays null until initView runs, so this check holds only after the
            // view has been created.
            if (mRankListInfo != null) {
                Log.i("hph", "rank onPause");
            }
        }
    }

    /**
     * Opens an HTTP connection to url on a new thread and decodes the response stream into a
     * bitmap.
     */
    private Bitmap returnBitmap(String url) {
        // Single-element arrays let the anonymous thread write results into locals, which it can
        // only capture as final references.
        final URL fileUrl[] = { null };
        final Bitmap bitmap[] = { null };
        new Thread() {

            @Override
            public void run() {
                try {
                    fileUrl[0] = new URL(url);
                } catch (MalformedURLException e) {

                    e.printStackTrace();
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) fileUrl[0]
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap[0] = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }.start();
        return bitmap[0];

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the activity that onCreateView registered the receiver with.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

}
