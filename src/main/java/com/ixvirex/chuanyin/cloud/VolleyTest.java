/*
 * Syncs step and sleep records between the local database and a remote server, and fetches
 * rankings, firmware, app-version and server-time data. Builder methods fill a parameter map whose
 * "mcd" entry names the operation and pass it to one of two volleyTest overloads, which queue a
 * form-encoded Volley POST on the app-wide queue. The code in each reply's head.mcd selects a
 * branch that writes rows through DataBaseUtil, stores values through Tools, or posts a Message to
 * a Handler. Upload methods choose rows by comparing stored server dates and send one request per
 * row. Counters, scratch items and the shared map live in instance fields.
 */
package com.ixvirex.chuanyin.cloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.bluetooth.data.Util;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.firmware.Firmware;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.rank.RankFragment;
import com.ixvirex.chuanyin.running.PersonalConfig;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.selfupdate.Constants;
import com.ixvirex.chuanyin.selfupdate.MyHandler;
import com.ixvirex.chuanyin.sleep.SleepFragment;
import com.ixvirex.chuanyin.sleep.SleepItem;
import com.ixvirex.chuanyin.sleep.SleepTools;
import com.ixvirex.chuanyin.sports.PersonalGoal;
import com.ixvirex.chuanyin.sports.SportsFragment;
import com.ixvirex.chuanyin.sports.SportsItem;
import com.ixvirex.chuanyin.sports.SubStepsItem;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is per instance: the listeners are inner classes that write this instance's counters,
 * lists and scratch items. A reply therefore only affects the instance that sent its request.
 */
public class VolleyTest {
    /**
     * Resolved once, when the class is first loaded, from the application object. The static
     * postfile path also reads it, so RunningApp must be initialised before this class is first
     * touched.
     */
    private static final Context sContext = RunningApp.getInstance().getApplicationContext();
    /**
     * Read only by the single-argument volleyTest, for the policy reply. The two-argument overload
     * uses its own handler parameter instead.
     */
    private Handler handler;
    /**
     * Reused by sleepDataDownload, downRankList, uploadCityNumber, uploadUserInformation and
     * appVersionUpdate, which each add their keys to the same instance. Keys from an earlier call
     * stay in it until uploadSleepData assigns a new map.
     */
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * Scratch row for the download replies. Its fields are overwritten in place on each parsed
     * entry before the insert or update.
     */
    private SportSleepItem sportSleepItem = new SportSleepItem();
    private SubStepsItem subStepsItem = new SubStepsItem();
    /**
     * Today's summary row, re-read after a sport download and used only to publish today's step
     * count through Tools.setLocalStep.
     */
    private List<SportSleepItem> rankSportItemList;
    private SleepItem subSleepItem = new SleepItem();
    private SportSleepItem sleepItem = new SportSleepItem();
    private String packageName = "com.ixvirex.chuanyin";
    private SportsItem sportsItem;
    private List<SportSleepItem> sportSleepList;
    private List<SportSleepItem> subSleepList;
    private List<SportSleepItem> sportList;
    private List<SportSleepItem> sleepItemList;
    private List<SleepItem> sleepList;
    private List<SportSleepItem> subSleepList1;
    private boolean isBackgroundDownload = false;
    /**
     * Counts 104001 replies since uploadSportData last reset it. Only the reply that brings it to
     * 1 saves dates and notifies the handler. Example: three day-rows queued, the replies raise it
     * to 1, 2 and 3, and only the first acts.
     */
    private int sportCount = 0;
    /**
     * Plays the same role as sportCount for 104003 sleep-upload replies. uploadSleepData resets it
     * to 0 before it queues its requests.
     */
    private int sleepCount = 0;
    /**
     * Read when the instance is created. The single-argument 104002 branch takes height and weight
     * from it to derive distance and calories.
     */
    PersonalConfig config = Tools.getPersonalConfig();
    /**
     * Sub-step rows that getSubStepsData placed into an upload because their state was 0. A
     * successful 104001 reply in the single-argument volleyTest marks each of them.
     * getSubStepsData appends to this list on each call.
     */
    List<SubStepsItem> uploadStepList = new ArrayList<SubStepsItem>();
    /**
     * Code taken from head.mcd of the most recent reply. Both overloads' listeners write it before
     * they branch.
     */
    private int msgCode;

    /**
     * Posts params and handles the reply without a caller-supplied Handler. Effects go to the
     * database, the fragments' static dialogs and handlers, or the handler field. In this class
     * uploadUserInformation is the caller.
     */
    public void volleyTest(final Map<String, String> params) {
        //请求队列
        RequestQueue mQueue = RunningApp.getInstance().getRequestQueue();
        //解析json的url地址
        String url = "http://api.example/webapp/RlkMars/mars";

        //传入地址和回调接口，获得response.
        StringRequest request = new StringRequest(Request.Method.POST, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("hph", "response=" + response);
                //解析Json
                try {
                    // The reply is an envelope: head.mcd names the operation and body holds its
                    // result. body is read with optString and parsed again, so a missing body
                    // gives an empty string, new JSONObject throws, and control ends in the
                    // JSONException catch.
                    JSONObject jsonObject = new JSONObject(response);
                    String body = jsonObject.optString("body");
                    JSONObject result = new JSONObject(body);
                    // optInt yields 0 when result is absent, which is the same value the branches
                    // below treat as success.
                    int res = result.optInt("result");
                    Message msg = new Message();
                    msgCode = jsonObject.getJSONObject("head").getInt("mcd");
                    Log.i("hph", "msgCode=" + msgCode);

                    if (msgCode == 103001) {
                        ;
                    } else if (msgCode == 104001) {
                        // Only on result 0 are the collected segments given state 1 and written
                        // back. getSubStepsData sends only state 0 rows, so marked rows are left
                        // out of later uploads, while on any other result they stay at 0.
                        if (res == 0) {
                            if (uploadStepList != null) {
                                for (int i = 0; i < uploadStepList.size(); i++) {
                                    SubStepsItem item = uploadStepList.get(i);
                                    item.setState(1);
                                    DataBaseUtil.updateSubStepsData(sContext, item);
                                }
                            }
                        }
                        // The progress dialogs are static fragment fields and are null-checked
                        // before use. In this branch both are dismissed whatever the result was.
                        if (SportsFragment.sportProgressDialog != null) {
                            SportsFragment.sportProgressDialog.dismiss();
                        }
                        if (SleepFragment.sleepProgressDialog != null) {
                            SleepFragment.sleepProgressDialog.dismiss();
                        }

                    } else if (msgCode == 104002) {
                        // Here the dialogs close only on result 0. The lists below are parsed and
                        // stored whatever the result.
                        if (res == 0) {
                            if (SportsFragment.sportProgressDialog != null) {
                                SportsFragment.sportProgressDialog.dismiss();
                            }
                            if (SleepFragment.sleepProgressDialog != null) {
                                SleepFragment.sleepProgressDialog.dismiss();
                            }
                        }
                        // Each list arrives as a string field holding a JSON array. optString
                        // gives "" for a missing key and new JSONArray("") throws, and all four
                        // are parsed before any loop runs, so one missing key means nothing in
                        // this branch is stored.
                        String sportListStr = result.optString("sportsList");
                        String sleepListStr = result.optString("sleepList");
                        String subSportListStr = result.optString("subStepList");
                        String subSleepListStr = result.optString("subSleepList");
                        JSONArray sportJSArr = new JSONArray(sportListStr);
                        JSONArray sleepJSArr = new JSONArray(sleepListStr);
                        JSONArray subSportJSArr = new JSONArray(subSportListStr);
                        JSONArray subSleepJSArr = new JSONArray(subSleepListStr);
                        // Server sport rows supply only steps, date, week and month. Distance,
                        // calories and goal percentage are recomputed locally.
                        for (int i = 0; i < sportJSArr.length(); i++) {
                            JSONObject sportJsb = (JSONObject) sportJSArr.get(i);
                            int totalStep = sportJsb.getInt("step");
                            String date = sportJsb.getString("date");
                            int week = sportJsb.getInt("week");
                            int month = sportJsb.getInt("month");
                            // Distance comes from the step count and the profile height, and
                            // calories from that distance and the weight, both through Tools.
                            int meter = Tools.calcDistance(totalStep, config.getHeight());
                            int calories = Tools.calcCalories(meter, config.getWeightNum());
                            float tempKilometer = meter / 1000f;
                            // The personal goal is printed and re-parsed, so it must print as a
                            // plain integer. A NumberFormatException is not a JSONException and
                            // leaves this handler uncaught.
                            int goalSteps = Integer.valueOf(Tools.getPersonalGoal().toString());
                            float tempSportPercent = ((float) totalStep / (float) goalSteps) * 100f;
                            // BigDecimal of a float keeps its exact binary value before HALF_UP
                            // rounding. Example: 5432 m gives 5.432 km, which rounds to 5.43.
                            // Example: 7,500 steps against a 10,000 goal gives 75.0, rounded at
                            // scale 0 to 75.
                            BigDecimal kilometerDecimal = new BigDecimal(tempKilometer);
                            BigDecimal percentDecimal = new BigDecimal(tempSportPercent);
                            float kilometer = kilometerDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                            float sportPercent = percentDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                            sportSleepItem.setDate(date);
                            sportSleepItem.setStep(totalStep);
                            sportSleepItem.setKilometer(kilometer);
                            sportSleepItem.setCalories(calories);
                            sportSleepItem.setSPortPercent(sportPercent);
                            sportSleepItem.setSportWeek(week);
                            sportSleepItem.setSportMonth(month);

                            // Written as an upsert: when insert returns -1, the same item is
                            // written again with update.
                            if (DataBaseUtil.insertSportSleepData(sContext, sportSleepItem) == -1) {
                                DataBaseUtil.updateSportSleepData(sContext, sportSleepItem);
                            }
                        }
                        for (int i = 0; i < sleepJSArr.length(); i++) {
                            JSONObject sleepJsb = (JSONObject) sleepJSArr.get(i);

                            // Sleep rows reuse the same sportSleepItem scratch object as the sport
                            // loop above.
                            int deepSleep = sleepJsb.getInt("deepSleep");
                            int lightSleep = sleepJsb.getInt("lightSleep");
                            String date = sleepJsb.getString("date");
                            int week = sleepJsb.getInt("week");
                            int month = sleepJsb.getInt("month");
                            String sleepStartTime = sleepJsb.getString("sleepStartTime");
                            String sleepEndTime = sleepJsb.getString("sleepEndTime");
                            String sleepTurnData = sleepJsb.getString("sleepTurnData");
                            sportSleepItem.setSleepDate(date);
                            sportSleepItem.setDSleepT(deepSleep);
                            sportSleepItem.setWSleepT(lightSleep);
                            // The total is stored as deep plus light. Example: 120 deep and 300
                            // light give 420.
                            sportSleepItem.setSleepT(deepSleep + lightSleep);
                            sportSleepItem.setStartT(sleepStartTime);
                            sportSleepItem.setEndT(sleepEndTime);
                            sportSleepItem.setTurnData(sleepTurnData);
                            sportSleepItem.setSportWeek(week);
                            sportSleepItem.setSportMonth(month);

                            if (DataBaseUtil.insertSportSleepData(sContext, sportSleepItem) == -1) {
                                DataBaseUtil.updateSportSleepData(sContext, sportSleepItem);
                            }
                        }
                        // Sub-step rows replace the whole segment table rather than merging into
                        // it.
                        for (int i = 0; i < subSportJSArr.length(); i++) {
                            JSONObject subStepJsb = (JSONObject) subSportJSArr.get(i);
                            int subStep = subStepJsb.getInt("sub_step");
                            int calories = subStepJsb.getInt("calories");
                            float kilometer = (float) subStepJsb.getDouble("kilometer");
                            String startTime = subStepJsb.getString("startTime");
                            String endTime = subStepJsb.getString("endTime");
                            subStepsItem.setSteps(subStep);
                            subStepsItem.setCalories(calories);
                            subStepsItem.setKilometer(kilometer);
                            subStepsItem.setStartTime(startTime);
                            subStepsItem.setEndTime(endTime);

                            // The table is cleared only when the first element is reached. An
                            // empty array therefore leaves the existing segments untouched, while
                            // a non-empty one replaces them all.
                            if (i == 0) {
                                Tools.clearFeedTable("sub_sport_table", sContext);
                            }
                            DataBaseUtil.insertSubSteps(sContext, subStepsItem);
                        }

                        for (int i = 0; i < subSleepJSArr.length(); i++) {
                            JSONObject subSleepJsb = (JSONObject) subSleepJSArr.get(i);
                            String startTime = subSleepJsb.getString("startTime");
                            String endTime = subSleepJsb.getString("endTime");
                            int type = subSleepJsb.getInt("type");
                            int sleepTime = subSleepJsb.getInt("sleepTime");
                            subSleepItem.setmStartT(startTime);
                            subSleepItem.setmEndT(endTime);
                            subSleepItem.setmSleepT(sleepTime);
                            subSleepItem.setmType(type);

                            // Same clear-on-first-element rule, applied to the sleep segment
                            // table.
                            if (i == 0) {
                                Tools.clearFeedTable("sleep_table", sContext);
                            }
                            DataBaseUtil.insertSubSleep(sContext, subSleepItem);
                        }


                    } else if (msgCode == 106001) {
                        // The policy value travels in arg1 of a 200 message, and any non-zero
                        // result sends 404 without it. The handler field must be set for this
                        // branch to deliver anything.
                        int type = jsonObject.getJSONObject("body").getInt("policy");
                        if (res == 0) {
                            // policy result
                            msg.what = 200;
                            msg.arg1 = type;
                            handler.sendMessage(msg);
                        } else {
                            // policy error
                            msg.what = 404;
                            handler.sendMessage(msg);

                        }

                    } else if (msgCode == 107001) {
                        // The raw reply text, not a parsed object, goes to the rank fragment's
                        // static handler under rank_result. The fragment does its own parsing.
                        msg.what = RankFragment.RANKLIST;
                        Bundle bundle = new Bundle();
                        bundle.putString("rank_result", response);
                        msg.setData(bundle);
                        RankFragment.mHandler.sendMessage(msg);
                        Log.i("hph", "RankFragment.mHandler.sendMessage");
                    } else if (msgCode == 106001) {
                        JSONObject json1 = new JSONObject(response);
                        JSONObject json2 = json1.getJSONObject("body");
                        int type = json2.getInt("policy");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged here. Callers of this overload receive no callback for
                // them.
                Log.e("hph", "error=" + error.getMessage() + "   error=" + error);

            }
        }) {
            // Volley calls getParams when it builds the POST body and form-encodes the returned
            // map. The map's content at that moment is what gets sent.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // add returns at once. The listeners run later, when the reply or the error arrives.
        mQueue.add(request);
    }

    /**
     * Uses the same transport as the overload above but reports outcomes to the caller's handler,
     * and covers upload, download, firmware, version, rank, server-time and city replies. Some
     * codes check handler for null. The 106001, 105001 and 107002 branches send to it directly, so
     * callers using those codes must pass one.
     */
    public void volleyTest(final Map<String, String> params, final Handler handler) {
        //请求队列
        RequestQueue mQueue = RunningApp.getInstance().getRequestQueue();
        //解析json的url地址
        String url = "http://api.example/webapp/RlkMars/mars";

        //传入地址和回调接口，获得response.
        StringRequest request = new StringRequest(Request.Method.POST, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("hph", "response=" + response);
                //解析Json
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Message msg = new Message();
                    // head.mcd is read before body, so a reply without head fails here and nothing
                    // reaches the handler.
                    msgCode = jsonObject.getJSONObject("head").getInt("mcd");

                    // Unlike in the other overload, the parsed body is kept and reused by the
                    // branches below.
                    JSONObject body = new JSONObject(jsonObject.optString("body"));
                    int res = body.optInt("result");
                    Log.i("hph", "msgCode=" + msgCode);
                    if (msgCode == 106001) {


                        // On type 0, getFirmware re-parses the full reply into a Firmware, which
                        // is sent as msg.obj with what 200. Any other type sends 404.
                        // Tools.setFirmwear records which of the two cases occurred.
                        int type = jsonObject.getJSONObject("body").getInt("type");
                        if (type == 0) {
                            Firmware ware = getFirmware(response);
                            msg.what = 200;
                            msg.obj = ware;
                            Tools.setFirmwear(true);
                            Log.i("hph", "ware106001=" + ware);
                        } else {
                            msg.what = 404;
                            Tools.setFirmwear(false);
                        }
                        handler.sendMessage(msg);
                    } else if (msgCode == 105001) {
                        // update view
                        msg.what = MyHandler.MSG_UPDATE_VIEW;
                        // The whole reply object, head included, is handed to the handler, not
                        // just its body.
                        msg.obj = jsonObject;
                        handler.sendMessage(msg);
                        Log.i("hph", "msg.what = MyHandler.MSG_UPDATE_VIEW");
                    } else if (msgCode == 104001) {
                        // Each upload request in a batch produces one of these replies. See
                        // sportCount for why only the first one acts.
                        sportCount += 1;
                        Log.i("hph", "104001 sportCount=" + sportCount);
                        if (handler != null && sportCount == 1) {
                            String last_date = body.getString("last_date");
                            Tools.saveServerLastTime(last_date);
                            // saveServerLastTime is called twice. The second call passes the
                            // stored server current time, the value sportDateUpload compares
                            // against when it picks the next range.
                            Tools.saveServerLastTime(Tools.getServerCurrentTime());
                            msg.what = MainService.AUTO_NOT_TOAST;
                            msg.arg1 = res;
                            handler.sendMessage(msg);
                            Log.i("hph", "104001 response=" + response);
                            Log.i("hph", "MainService.AUTO_NOT_TOAST=104001");
                        }
                    } else if (msgCode == 104002) {
                        Log.i("hph66", "msgCode=" + msgCode);
                        // Only sport data is handled here; sleep downloads arrive under 104004.
                        String sportListStr = body.optString("sportsList");
                        String subSportListStr = body.optString("subStepList");
                        JSONArray sportJSArr = new JSONArray(sportListStr);
                        JSONArray subSportJSArr = new JSONArray(subSportListStr);
                        Log.i("hph55", "sportJSArr=" + sportJSArr);
                        Log.i("hph55", "subSportJSArr=" + subSportJSArr);
                        if (sportJSArr != null) {
                            Log.i("hph55", "sportJSArr.length=" + sportJSArr.length());
                            for (int i = 0; i < sportJSArr.length(); i++) {
                                JSONObject sportJsb = sportJSArr.getJSONObject(i);
                                int totalStep = sportJsb.getInt("step");
                                Log.i("hph55", "totalStep=" + totalStep);
                                String date = sportJsb.getString("date");
                                Log.i("hph55", "date=" + date);
                                int week = sportJsb.getInt("week");
                                Log.i("hph55", "week=" + week);
                                int month = sportJsb.getInt("month");
                                Log.i("hph55", "month=" + month);
                                double meter = sportJsb.getDouble("kilometer");
                                Log.i("hph55", "meter=" + meter);
                                int calories = sportJsb.getInt("calories");
                                Log.i("hph55", "calories=" + calories);
                                double sportPercent = sportJsb.getDouble("percent");
                                Log.i("hph55", "sportPercent=" + sportPercent);

                                sportSleepItem.setDate(date);
                                sportSleepItem.setStep(totalStep);
                                sportSleepItem.setKilometer((float) meter);
                                sportSleepItem.setCalories(calories);
                                sportSleepItem.setSPortPercent((float) sportPercent);
                                sportSleepItem.setSportWeek(week);
                                sportSleepItem.setSportMonth(month);

                                // keep today's local step count if it is ahead of the server's
                                sportList = DataBaseUtil.querySportSleepData(sContext, MainService.getTodayDate(), MainService.getTodayDate());
                                // When a local row for today exists, its step count replaces a
                                // smaller server value, and only for today's date. Example: server
                                // 4,000 and local 5,200 for today stores 5,200. For any earlier
                                // date the server value is kept.
                                if (sportList != null) {
                                    if (totalStep < sportList.get(0).getStep() && date.equals(MainService.getTodayDate())) {
                                        sportSleepItem.setStep(sportList.get(0).getStep());
                                    }
                                }

                                // Uses the same insert-then-update pattern as the other overload.
                                if (DataBaseUtil.insertSportSleepData(sContext, sportSleepItem) == -1) {
                                    DataBaseUtil.updateSportSleepData(sContext, sportSleepItem);
                                    Log.i("hph55", "insertSportSleepData");
                                    Log.i("hph55", "updateSportSleepData");
                                }
                            }
                            // Any pending LOGOUT_GET_SPORT_DATA message is removed before sending,
                            // so at most one refresh waits in the queue. It is sent once, after
                            // all rows are stored, and only when the fragment's static handler
                            // exists.
                            if (SportsFragment.sportHandler != null) {
                                msg.what = SportsFragment.LOGOUT_GET_SPORT_DATA;
                                SportsFragment.sportHandler.removeMessages(SportsFragment.LOGOUT_GET_SPORT_DATA);
                                SportsFragment.sportHandler.sendMessage(msg);
                                Log.i("hph55", "LOGOUT_SPORT_DATA sendMessage(msg1");
                            }
                        }
                        // Downloaded segments are appended with insertSubSteps. No table clear is
                        // done here, unlike in the single-argument overload.
                        if (subSportJSArr != null) {
                            Log.i("hph66", "subSportJSArr.length=" + subSportJSArr.length());
                            for (int i = 0; i < subSportJSArr.length(); i++) {
                                JSONObject subStepJsb = (JSONObject) subSportJSArr.get(i);
                                int subStep = subStepJsb.getInt("sub_step");
                                int calories = subStepJsb.getInt("calories");
                                float kilometer = (float) subStepJsb.getDouble("kilometer");
                                String startTime = subStepJsb.getString("startTime");
                                String endTime = subStepJsb.getString("endTime");
                                Log.i("hph66", "subStep=" + subStep);
                                Log.i("hph66", "calories=" + calories);
                                Log.i("hph66", "subStep=" + subStep);
                                Log.i("hph66", "kilometer=" + kilometer);
                                Log.i("hph66", "startTime=" + startTime);
                                Log.i("hph66", "endTime=" + endTime);
                                subStepsItem.setSteps(subStep);
                                subStepsItem.setCalories(calories);
                                subStepsItem.setKilometer(kilometer);
                                subStepsItem.setStartTime(startTime);
                                subStepsItem.setEndTime(endTime);
                                subStepsItem.setmDate(MainService.getTodayDate()); // today's segments, as uploaded

                                DataBaseUtil.insertSubSteps(sContext, subStepsItem);
                            }
                        }
                        // After the merge, today's stored step count is read back and kept through
                        // Tools.setLocalStep. downRankList later sends that value as its step
                        // parameter.
                        rankSportItemList = DataBaseUtil.querySportSleepData(sContext, MainService.getTodayDate(), MainService.getTodayDate());
                        if (rankSportItemList != null) {
                            Tools.setLocalStep(rankSportItemList.get(0).getStep());
                            Log.i("hph3211", "rankSportItemList step=" + rankSportItemList.get(0).getStep());
                            Log.i("hph3211", "getLocalStep=" + Tools.getLocalStep());
                        }

                    } else if (msgCode == 104003) {
                        Log.i("hph", "result 104003=" + res);
                        // See sleepCount: only the first reply of a batch saves the dates and
                        // sends what 9, with the result in arg1.
                        sleepCount += 1;
                        if (handler != null && sleepCount == 1) {
                            String last_date = body.getString("last_date");
                            Tools.saveServerLastTime(last_date);
                            Tools.saveServerLastTime(Tools.getServerCurrentTime());
                            msg.what = 9;
                            msg.arg1 = res;
                            handler.sendMessage(msg);
                        }
                    } else if (msgCode == 104004) {
                        Log.i("hph", "result 104004=" + res);
                        Log.i("hph", "result=104004" + res);
                        String sleepListStr = body.optString("sleepList");
                        String subSleepListStr = body.optString("subSleepList");
                        JSONArray sleepJSArr = new JSONArray(sleepListStr);
                        JSONArray subSleepJSArr = new JSONArray(subSleepListStr);

                        Log.i("hph", "sleepJSArr=" + sleepJSArr);
                        Log.i("hph", "subSleepJSArr=" + subSleepJSArr);
                        // Each sleep row goes through insertSleepItem, with no update fallback,
                        // reusing the sleepItem scratch object.
                        if (sleepJSArr != null) {
                            for (int i = 0; i < sleepJSArr.length(); i++) {
                                JSONObject sleepJsb = (JSONObject) sleepJSArr.get(i);
                                String date = sleepJsb.getString("date");
                                Log.i("hph", "date=" + date);
                                String startSleepTime = sleepJsb.getString("sleepStartTime");
                                Log.i("hph", "startSleepTime=" + startSleepTime);
                                String endSleepTime = sleepJsb.getString("sleepEndTime");
                                Log.i("hph", "endSleepTime=" + endSleepTime);
                                String turnData = sleepJsb.getString("sleepTurnData");
                                Log.i("hph", "turnData=" + turnData);
                                int sleepTime = sleepJsb.getInt("sleepTime");
                                Log.i("hph", "sleepTime=" + sleepTime);
                                int deepSleepTime = sleepJsb.getInt("deepSleepTime");
                                Log.i("hph", "deepSleepTime=" + deepSleepTime);
                                int lightSleepTime = sleepJsb.getInt("ligthSleepTime");
                                Log.i("hph", "lightSleepTime=" + lightSleepTime);
                                sleepItem.setDate(date);
                                sleepItem.setStartT(startSleepTime);
                                sleepItem.setEndT(endSleepTime);
                                sleepItem.setTurnData(turnData);
                                sleepItem.setSleepT(sleepTime);
                                sleepItem.setDSleepT(deepSleepTime);
                                sleepItem.setWSleepT(lightSleepTime);

                                DataBaseUtil.insertSleepItem(sContext, sleepItem);

                            }
                            // The sleep fragment's refresh is re-queued the same way as the sport
                            // refresh: pending copies are removed first, then one is sent after
                            // all rows are stored.
                            if (SleepFragment.sleepHandler != null) {
                                msg.what = SleepFragment.SYNC_DEVICE_SUCCESSED;

                                SleepFragment.sleepHandler.removeMessages(SleepFragment.SYNC_DEVICE_SUCCESSED);
                                SleepFragment.sleepHandler.sendMessage(msg);
                            }
                        }
                    } else if (msgCode == 107001) {
                        // The raw reply text is handed off the same way as in the other overload.
                        msg.what = RankFragment.RANKLIST;
                        Bundle bundle = new Bundle();
                        bundle.putString("rank_result", response);
                        msg.setData(bundle);
                        RankFragment.mHandler.sendMessage(msg);
                        Log.i("hph", "rank_result=" + response);
                    } else if (msgCode == 107002) {
                        // The body's result string and current_date are stored. sportDateUpload
                        // and sleepDateUpload later compare the result with "success" and "fail"
                        // and turn the date into a number.
                        String rank_result = body.getString("result");
                        String current_date = body.getString("current_date");
                        Tools.saveServerTimeResult(rank_result);
                        Tools.saveServerCurrentTime(current_date);
                        // The caller's handler receives what 2 once both values are stored.
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else if (msgCode == 103002) {
                        // what 1 means result 0 and what 2 means any other result. When no handler
                        // was given, nothing is sent.
                        if (handler != null) {
                            Log.i("hph321", "result=" + res);
                            if (res == 0) {
                                msg.what = 1;
                            } else {
                                msg.what = 2;
                            }

                            handler.sendMessage(msg);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or a non-2xx status, reaches the handler
                // as empty message 5. A reply that arrives but fails JSON parsing sends nothing at
                // all.
                Log.e("hph44", "error=" + error.getMessage() + "   error=" + error);
                if (handler != null) {
                    // server error
                    handler.sendEmptyMessage(5);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Asks the server for the current date and the result string used by the upload range logic.
     * The 107002 branch stores both and sends what 2 to handler, so handler must not be null.
     */
    public void getServerCurrentTime(Handler handler) {
        Map<String, String> serverCurrentTime = new HashMap<String, String>();
        long curr_system_time = System.currentTimeMillis();
        // Integer division by 3,600,000 truncates toward zero. Example: 19,800,000 becomes 5, and
        // -12,600,000 becomes -3.
        int timezone = Util.getUtcTimeZone(curr_system_time) / (1000 * 60 * 60);
        serverCurrentTime.put("mcd", "107002");
        serverCurrentTime.put("imei", Tools.getPhoneImei(sContext));
        serverCurrentTime.put("uid", Tools.getUserUid());
        serverCurrentTime.put("timeZone", "" + timezone);
        Log.i("hph", "serverCurrentTime=" + serverCurrentTime);
        volleyTest(serverCurrentTime, handler);
    }

    /**
     * Picks the local sport rows to upload from the stored server time result and from how the
     * stored current server date compares with the last synced date. It hands them to
     * uploadSportData through the sportSleepList field. When the result is neither "success" nor
     * "fail", or the current date is below the last one, nothing is sent.
     */
    public void sportDateUpload(Handler handler) {
        if (NetUtils.getAPNType(sContext) == -1) {
            Toast.makeText(sContext, R.string.check_network, Toast.LENGTH_SHORT).show();
            Log.i("hph321", "NetUtils.check_network=-1");
        } else {
            Log.i("hph321", "NetUtils.getAPNType=-1");
            // Dashes are removed and the rest parsed as an int. If the strings are year-month-day,
            // numeric order then matches date order, and a stored last time of "0" parses to 0.
            // Any other non-numeric text throws NumberFormatException here.
            String current_date = Tools.getServerCurrentTime();
            String last_date = Tools.getServerLastTime();
            String current_date_temp = current_date.replaceAll("-", "");
            String last_date_temp = last_date.replaceAll("-", "");
            String last_second_date = Tools.getServerLastSecondSportDate(last_date);
            int current_date_int = Integer.valueOf(current_date_temp);
            int last_date_int = Integer.valueOf(last_date_temp);
            if (Tools.getServerTimeResult().equals("success")) {
                // 上次同步时间未同步
                if (Tools.getServerLastTime().equals("0")) {

                    // A last sync time of "0" selects every sport row up to the server's current
                    // date.
                    sportSleepList = DataBaseUtil.querySportAllData(sContext, Tools.getServerCurrentTime());
                    uploadSportData(handler);
                    Log.i("hph99", "last_date  = 0 ");
                } else if (current_date_int == last_date_int) {
                    // When the stored dates are the same day, only today's row is resent.
                    sportSleepList = DataBaseUtil.querySportSleepData(sContext, MainService.getTodayDate(), MainService.getTodayDate());
                    uploadSportData(handler);
                    Log.i("hph99", "last_date == current_date");
                } else if (current_date_int > last_date_int) {
                    // When the current date is later, rows from the date Tools derives from
                    // last_date up to the server's current date are sent.
                    sportSleepList = DataBaseUtil.querySportSleepData(sContext, last_second_date, Tools.getServerCurrentTime());
                    uploadSportData(handler);
                    Log.i("hph99", "current_date > last_date ");
                }
            } else if (Tools.getServerTimeResult().equals("fail")) {
                // When the server time lookup failed, only today's row is sent. uploadSportData
                // then leaves the date parameter out of these requests.
                sportSleepList = DataBaseUtil.querySportSleepData(sContext, MainService.getTodayDate(), MainService.getTodayDate());
                uploadSportData(handler);
            }
        }
    }

    /**
     * Applies the same range selection as sportDateUpload to sleep rows, using MainService's
     * sleep-day dates and querySleepData. The chosen rows reach uploadSleepData through
     * sleepItemList.
     */
    public void sleepDateUpload(Handler handler) {
        if (NetUtils.getAPNType(sContext) == -1) {
            Toast.makeText(sContext, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            String current_date = Tools.getServerCurrentTime();
            String last_date = Tools.getServerLastTime();
            String current_date_temp = current_date.replaceAll("-", "");
            String last_date_temp = last_date.replaceAll("-", "");
            // This variant passes the dash-free last date to getServerLastSecondSleepDate, whereas
            // the sport version passes last_date unchanged.
            String last_second_date = Tools.getServerLastSecondSleepDate(last_date_temp);
            int current_date_int = Integer.valueOf(current_date_temp);
            int last_date_int = Integer.valueOf(last_date_temp);
            if (Tools.getServerTimeResult().equals("success")) {
                if (Tools.getServerLastTime().equals("0")) {
                    sleepItemList = DataBaseUtil.querySleepAllData(sContext, Tools.getServerCurrentTime());
                    uploadSleepData(handler);
                    Log.i("hph10", "last_date  = 0 ");
                } else if (current_date_int == last_date_int) {
                    sleepItemList = DataBaseUtil.querySleepData(sContext, MainService.getSleepTodayDate(), MainService.getSleepTodayDate());
                    uploadSleepData(handler);
                    Log.i("hph10", "last_date == current_date");
                } else if (current_date_int > last_date_int) {
                    sleepItemList = DataBaseUtil.querySleepData(sContext, last_second_date, MainService.getSleepTodayDate());
                    uploadSleepData(handler);
                    Log.i("hph10", "current_date > last_date ");
                }
            } else if (Tools.getServerTimeResult().equals("fail")) {
                sleepItemList = DataBaseUtil.querySleepData(sContext, MainService.getSleepTodayDate(), MainService.getSleepTodayDate());
                uploadSleepData(handler);
            }
        }
    }

    /**
     * Requests sport rows from MainService.startDate onward, using a fresh map. The 104002 branch
     * merges the rows and sends nothing to handler itself.
     */
    public void sportDataDownload(Handler handler) {
        if (NetUtils.getAPNType(sContext) == -1) {
            Toast.makeText(sContext, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> sportDownloadMap = new HashMap<String, String>();
            sportDownloadMap.put("mcd", "104002");
            sportDownloadMap.put("imei", Tools.getPhoneImei(sContext));
            sportDownloadMap.put("uid", Tools.getUserUid());
            // startDate is a static field of MainService, read at the moment of the call.
            sportDownloadMap.put("startDate", MainService.startDate);
            Log.i("hph44", "sportDataDownload=sportDataDownload" + sportDownloadMap);
            volleyTest(sportDownloadMap, handler);
        }
    }

    /**
     * Works like sportDataDownload but for sleep, with code 104004, and fills the shared map
     * field. The reply is stored by the 104004 branch and announced to SleepFragment's handler,
     * not to handler.
     */
    public void sleepDataDownload(Handler handler) {
        if (NetUtils.getAPNType(sContext) == -1) {
            Toast.makeText(sContext, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            map.put("mcd", "104004");
            map.put("imei", Tools.getPhoneImei(sContext));
            map.put("uid", Tools.getUserUid());
            map.put("startDate", MainService.sleepStartDate);
            Log.i("hph", "sleepDataDownload=map" + map);
            volleyTest(map, handler);
        }
    }

    /**
     * Requests the ranking for the current date. The reply text reaches RankFragment through the
     * 107001 branch.
     */
    public void downRankList(Handler handler) {
        if (NetUtils.getAPNType(sContext) == -1) {
            Toast.makeText(sContext, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            long curr_system_time = System.currentTimeMillis();
            int timezone = Util.getUtcTimeZone(curr_system_time) / (1000 * 60 * 60);

            map.put("mcd", "107001");
            map.put("imei", Tools.getPhoneImei(sContext));
            map.put("token", Tools.getUserToken());
            map.put("uid", Tools.getUserUid());
            map.put("date", Tools.getCurrentDate());
            map.put("timeZone", "" + timezone);
            // This is the step count last saved by the sport download through Tools.setLocalStep.
            map.put("step", "" + Tools.getLocalStep());
            volleyTest(map, handler);
        }
    }

    /**
     * Sends the trimmed city number with code 103002, and the reply becomes what 1 or 2 on
     * handler. cityNumber must not be null, because trim is called on it.
     */
    public void uploadCityNumber(Handler handler, String cityNumber) {

        if (NetUtils.getAPNType(sContext) == -1) {
            Toast.makeText(sContext, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            map.put("mcd", "103002");
            map.put("imei", Tools.getPhoneImei(sContext));
            map.put("token", Tools.getUserToken());
            map.put("uid", Tools.getUserUid());
            map.put("cityId", cityNumber.trim());

            volleyTest(map, handler);
        }
    }

    /**
     * Pushes profile fields and goals with code 103001 through the overload that takes no handler.
     * That overload's 103001 branch does nothing, so the request itself is the only visible
     * effect. A fresh PersonalConfig is read here rather than the config field.
     */
    public void uploadUserInformation() {
        if (NetUtils.getAPNType(sContext) == -1) {
            Toast.makeText(sContext, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            PersonalConfig config = Tools.getPersonalConfig();
            PersonalGoal goal = new PersonalGoal();
            map.put("mcd", "103001");
            map.put("imei", Tools.getPhoneImei(sContext));
            map.put("uid", Tools.getUserUid());
            map.put("token", Tools.getUserToken());
            map.put("name", Tools.getUsrName(sContext));
            map.put("sex", "" + config.getSex());
            map.put("age", "" + config.getYear());
            map.put("height", "" + config.getHeight());
            map.put("weight", config.getWeight());
            map.put("hour", "" + config.getSleepGoalHour());
            map.put("min", "" + config.getSleepGoalMin());
            map.put("signature", Tools.getSignature(sContext));
            map.put("goalSteps", "" + Tools.getPersonalGoal());

            map.put("favoriteSport", Tools.getLikeSportsIndex(sContext));
            volleyTest(map);
            Log.i("111", "getSex=" + config.getSex());
        }
    }

    /**
     * Sends this app's version code and the packageName field with code 105001. The reply object
     * reaches handler as MyHandler.MSG_UPDATE_VIEW.
     */
    public void appVersionUpdate(Handler handler) {
        if (NetUtils.getAPNType(sContext) == -1) {
            Toast.makeText(sContext, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            map.put("mcd", "105001");
            map.put("versionCode", "" + getVersionCode(sContext));
            map.put("packageName", packageName);
            volleyTest(map, handler);
            Log.i("hph", "map=" + map);
        }
    }

    public void downloadUserInformation() {
        if (NetUtils.getAPNType(sContext) == -1) {
            Toast.makeText(sContext, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            map.put("imei", Tools.getPhoneImei(sContext));
            map.put("username", Tools.getAccountName());
            map.put("password", Tools.getAccountPasswordMD5());
            map.put("phoneCountryCode", Tools.getCountryCode());
        }
    }

    /**
     * Builds the JSON array of today's step segments that rides along in each sport upload as the
     * subSteps string. Each row is formatted, but only rows with state 0 are appended to the array
     * and to uploadStepList. Numbers are sent as strings, and with no rows the result prints as
     * "[]".
     */
    private JSONArray getSubStepsData() {
        JSONArray stepArray = new JSONArray();
        List<SubStepsItem> subStepsList = DataBaseUtil.querySubSportSteps(sContext, MainService.getTodayDate());
        if (subStepsList != null) {
            Log.i("hph22", "subStepsList.size=" + subStepsList.size());
            for (int i = 0; i < subStepsList.size(); i++) {
                JSONObject stepObject = new JSONObject();
                try {

                    String startTime = subStepsList.get(i).getStartTime();
                    String endTime = subStepsList.get(i).getEndTime();
                    int subStep = subStepsList.get(i).getSteps();
                    float kilometer = subStepsList.get(i).getKilometer();
                    int calories = subStepsList.get(i).getCalories();
                    int state = subStepsList.get(i).getState();
                    stepObject.put("startTime", startTime);
                    stepObject.put("endTime", endTime);
                    stepObject.put("sub_step", subStep + "");
                    stepObject.put("kilometer", kilometer + "");
                    stepObject.put("calories", calories + "");

                    Log.i("hph22", "startTime=" + startTime);
                    Log.i("hph22", "endTime=" + endTime);
                    Log.i("hph22", "sub_step=" + subStep);
                    Log.i("hph22", "kilometer=" + kilometer);
                    Log.i("hph22", "calories=" + calories);
                    // only entries not yet uploaded
                    if (state == 0) {
                        // A state 0 row goes both into this request's array and into
                        // uploadStepList. A successful reply in the single-argument overload can
                        // later mark it there.
                        uploadStepList.add(subStepsList.get(i));
                        stepArray.put(stepObject);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("hph", "stepArray=" + stepArray);
        return stepArray;
    }

    /**
     * Turns a sleep record in today's sleep window into half-hour segments for the subSleeps
     * upload field. Each value from SleepTools.getData becomes one object with a type, a start
     * minute, an end minute and a duration. With no record the result prints as "[]".
     */
    private JSONArray getSubSleepData() {
        JSONArray sleepArray = new JSONArray();
        subSleepList = DataBaseUtil.getSleepItem(sContext, MainService.getTodayDateSleepStart(), MainService.getTodayDateSleepeEnd());
        if (subSleepList != null) {
            // Only index 0 is used, so when the window holds several records only the first
            // contributes. Its start and end strings are parsed with Long.parseLong before they
            // become Calendars.
            String startSleepTime = subSleepList.get(0).getStartT();
            String endSleepTime = subSleepList.get(0).getEndT();
            Calendar startCal = SleepTools.getCalendar(Long.parseLong(startSleepTime));
            Calendar endCal = SleepTools.getCalendar(Long.parseLong(endSleepTime));
            // Minutes since midnight. Example: 23:15 gives 23*60+15 = 1395.
            int startSleepMinute = startCal.get(Calendar.HOUR_OF_DAY) * 60 + startCal.get(Calendar.MINUTE);
            int endSleepMinute = endCal.get(Calendar.HOUR_OF_DAY) * 60 + endCal.get(Calendar.MINUTE);
            String turnData = subSleepList.get(0).getTurnData();
            long timeSub = endCal.getTimeInMillis() - startCal.getTimeInMillis();
            // number of half-hour slots
            int sub = (int) timeSub / 1000 / (30 * 60);

            // The slot count is the span divided by 1000 and then by 1,800. Example: a span of
            // 28,800,000 gives 16 slots, which SleepTools.getData combines with the turn data.
            List<Integer> turnArray = SleepTools.getData(turnData, sub);
            if (turnArray != null) {
                for (int i = 0; i < turnArray.size(); i++) {
                    JSONObject sleepObject = new JSONObject();
                    try {
                        if (turnArray.size() > 0) {
                            // A slot whose value is 22 or less gets type "1", and a higher value
                            // gets type "0".
                            if (turnArray.get(i) <= 22) {
                                sleepObject.put("type", "1");
                            } else {
                                sleepObject.put("type", "0");
                            }

                            // Slot i runs from start+30i to start+30(i+1) minutes, with no wrap at
                            // midnight. Example: from 1395, slot 2 runs 1455 to 1485, past 1440.
                            int startTime = startSleepMinute + (i * 30);
                            int endTime = startSleepMinute + ((i + 1) * 30);
                            int endTimeHour = endTime / 60;
                            int endTimeMin = endTime % 60;
                            int startTimeHour = startTime / 60;
                            int startTimeMin = startTime % 60;
                            if (endTimeHour < startTimeHour) {
                                endTimeHour = endTimeHour + 24;
                            }
                            // This works out to endTime minus startTime, so every slot reports 30.
                            // Example: 1455 and 1485 give hours 24 and 24 and minutes 15 and 45,
                            // so 0*60+30.
                            int sleepTime = (endTimeHour - startTimeHour) * 60 + (endTimeMin - startTimeMin);
                            sleepObject.put("startTime", startTime + "");
                            sleepObject.put("endTime", endTime + "");
                            sleepObject.put("sleepTime", sleepTime + "");
                            sleepArray.put(sleepObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.i("hph", "sleepArray=" + sleepArray);
        return sleepArray;
    }

    /**
     * Copies the fields of a 106001 body into a Firmware. optString turns missing keys into empty
     * strings. A JSON error keeps the fields set so far and still returns the object.
     */
    private Firmware getFirmware(String result) {
        Firmware ware = new Firmware();
        try {
            String sbody = new JSONObject(result).optString("body");
            JSONObject json = new JSONObject(sbody);
            ware.setName(json.optString("packageName"));
            ware.setContent(json.optString("content"));
            ware.setCurrentVer(json.optString("versionCode"));
            ware.setDescription(json.optString("description"));
            ware.setFileUrl(json.optString("bluetoothPath"));
            ware.setTitle(json.optString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ware;
    }

    /**
     * Both version helpers read the PackageInfo of this app's own package.
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }


    /**
     * [获取应用程序版本号]
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Any exception from the package manager is caught and printed, and null is returned in that
     * case.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Runs the blocking multipart upload on a new plain thread so that the caller does not wait.
     * Results arrive as empty messages on handler, which must be non-null.
     */
    public static void postUserIconFile(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postfile(handler);
            }
        }).start();
    }

    /**
     * Uploads the stored user icon file as a multipart POST with Apache HttpClient. The handler
     * gets 1 when body.result is "1", after the icon URL is saved, and 3 when it is "8". It gets 2
     * for any other result, a non-200 status, or any exception.
     */
    private static void postfile(Handler handler) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("http://api.example/webapp/RlkMars/mars"); // 服务器路径
        try {
            // BROWSER_COMPATIBLE mode is used, and each text part is encoded as UTF-8.
            MultipartEntity mutiEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            Charset charset = Charset.forName("utf-8");
            //设置mcd值
            StringBody mcd = new StringBody("109006",
                    charset);
            mutiEntity.addPart("mcd", mcd);

            //设置uid 为对应uid值
            StringBody uid = new StringBody(Tools.getUserUid(),
                    charset);
            mutiEntity.addPart("uid", uid);

            //设置imei值
            StringBody imei = new StringBody(Tools.getPhoneImei(sContext),
                    charset);
            mutiEntity.addPart("imei", imei);

            //设置token值
            StringBody token = new StringBody(Tools.getUserToken(),
                    charset);
            mutiEntity.addPart("token", token);

            // 设置上传的文件
            FileBody fileBody = new FileBody(new File(Tools.getSDPath() + Constants.DownloadPath + Constants.USER_ICON_NAME));
            mutiEntity.addPart("headIcon", fileBody);
            httpPost.setEntity(mutiEntity);
            HttpResponse response = httpClient.execute(httpPost);
            // 响应状态
            if (response.getStatusLine().getStatusCode() == 200) {
                // 成功
                String results = EntityUtils.toString(response.getEntity());
                Log.i("upload", "result==" + results);

                JSONObject resultJson = new JSONObject(results);
                JSONObject body = resultJson.getJSONObject("body");
                String res = body.getString("result");

                // icon is read before result is checked. A reply without an icon key therefore
                // throws JSONException and is reported as 2, even when result is "1".
                String url = body.getString("icon");
                Log.i("upload", "res==" + res);
                if (res.equals("1")) {
                    Log.i("upload", "url==" + url);
                    Tools.saveUesrIconUrl(url);
                    handler.sendEmptyMessage(1);
                } else if (res.equals("8")) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(2);
                }
            } else {
                handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            // 其他错误
            handler.sendEmptyMessage(2);
            e.printStackTrace();
        } finally {
            // The connection manager is shut down on every path, releasing this one-off client's
            // connections.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Sends one 104001 request per row in sportSleepList, each carrying that day's totals plus
     * today's segment array. With the wifi setting on, rows go out only when the APN type is 1;
     * with it off, they go on any connection. sportCount is reset before queuing so that the first
     * reply of this batch is the one that acts.
     */
    private void uploadSportData(Handler handler) {
        // With no rows, the sync timeout runnable is cancelled and both dialogs are closed, but
        // only when SportsFragment's handler exists. The code below still runs and sends nothing.
        if (sportSleepList == null) {
            if (SportsFragment.sportHandler != null) {
                SportsFragment.sportHandler.removeCallbacks(SportsFragment.cloudSyncDataTimeOut);
                if (SportsFragment.sportProgressDialog != null) {
                    SportsFragment.sportProgressDialog.dismiss();
                }
                if (SleepFragment.sleepProgressDialog != null) {
                    SleepFragment.sleepProgressDialog.dismiss();
                }
            }
        }


        if (Tools.getIsOpenWifi()) {
            // wifi-only upload
            if (NetUtils.getAPNType(sContext) == 1) {
                if (sportSleepList != null) {
                    Log.i("hph", "sportSleepList.size=" + sportSleepList.size());
                    sportCount = 0;
                    for (int i = 0; i < sportSleepList.size(); i++) {
                        Map<String, String> sportUploadMap = new HashMap<String, String>();
                        int step = sportSleepList.get(i).getStep();
                        float kilometer = sportSleepList.get(i).getKilometer();
                        int calories = sportSleepList.get(i).getCalories();
                        int week = sportSleepList.get(i).getSportWeek();
                        int month = sportSleepList.get(i).getSportMonth();

                        String date = sportSleepList.get(i).getDate();
                        long curr_system_time = System.currentTimeMillis();
                        // The offset is in whole hours, computed as in getServerCurrentTime.
                        int timezone = Util.getUtcTimeZone(curr_system_time) / (1000 * 60 * 60);
                        Log.i("hph22", "step=" + step);
                        Log.i("hph22", "kilometer=" + kilometer);
                        Log.i("hph22", "calories=" + calories);
                        Log.i("hph22", "date=" + date);
                        Log.i("hph22", "timezone=" + timezone);
                        String imei = Tools.getPhoneImei(sContext);

                        sportUploadMap.put("mcd", "104001");
                        sportUploadMap.put("imei", imei);
                        sportUploadMap.put("uid", Tools.getUserUid());
                        // date is included only when the stored last sync time differs from the
                        // server's current date and the time lookup did not fail. Otherwise the
                        // request has no date field.
                        if (!Tools.getServerLastTime().equals(Tools.getServerCurrentTime()) && !Tools.getServerTimeResult().equals("fail")) {
                            sportUploadMap.put("date", date);
                        }
                        sportUploadMap.put("timeZone", "" + timezone);
                        sportUploadMap.put("step", "" + step);
                        sportUploadMap.put("kilometer", "" + kilometer);
                        sportUploadMap.put("calories", "" + calories);
                        // getSubStepsData runs once per row, so each day's request carries today's
                        // state-0 segments, queried afresh.
                        sportUploadMap.put("subSteps", "" + getSubStepsData());
                        sportUploadMap.put("week", "" + week);
                        sportUploadMap.put("month", "" + month);

                        Log.i("upload", "map=" + sportUploadMap);
                        // Requests are queued one after another without waiting for earlier
                        // replies.
                        volleyTest(sportUploadMap, handler);
                        Log.e("hph22", "sportUploadMap=" + sportUploadMap);

                    }

                }
            }
        } else {

            // Builds the same request per row as above and sends it whatever the connection type,
            // because the wifi-only setting is off.
            if (sportSleepList != null) {
                Log.i("hph", "sportSleepList.size=" + sportSleepList.size());
                sportCount = 0;
                for (int i = 0; i < sportSleepList.size(); i++) {
                    Map<String, String> sportUploadMap = new HashMap<String, String>();
                    int step = sportSleepList.get(i).getStep();
                    float kilometer = sportSleepList.get(i).getKilometer();
                    int calories = sportSleepList.get(i).getCalories();
                    int week = sportSleepList.get(i).getSportWeek();
                    int month = sportSleepList.get(i).getSportMonth();

                    String date = sportSleepList.get(i).getDate();
                    long curr_system_time = System.currentTimeMillis();
                    int timezone = Util.getUtcTimeZone(curr_system_time) / (1000 * 60 * 60);
                    Log.i("hph22", "step=" + step);
                    Log.i("hph22", "kilometer=" + kilometer);
                    Log.i("hph22", "calories=" + calories);
                    Log.i("hph22", "date=" + date);
                    Log.i("hph22", "timezone=" + timezone);
                    String imei = Tools.getPhoneImei(sContext);

                    sportUploadMap.put("mcd", "104001");
                    sportUploadMap.put("imei", imei);
                    sportUploadMap.put("uid", Tools.getUserUid());

                    if (!Tools.getServerLastTime().equals(Tools.getServerCurrentTime()) && !Tools.getServerTimeResult().equals("fail")) {
                        sportUploadMap.put("date", date);
                    }
                    sportUploadMap.put("timeZone", "" + timezone);
                    sportUploadMap.put("step", "" + step);
                    sportUploadMap.put("kilometer", "" + kilometer);
                    sportUploadMap.put("calories", "" + calories);
                    sportUploadMap.put("subSteps", "" + getSubStepsData());
                    sportUploadMap.put("week", "" + week);
                    sportUploadMap.put("month", "" + month);

                    Log.i("upload", "map=" + sportUploadMap);
                    volleyTest(sportUploadMap, handler);
                    Log.e("hph22", "sportUploadMap=" + sportUploadMap);

                }

            }
        }
    }

    /**
     * Sends one 104003 request per row in sleepItemList, grouping consecutive rows that share a
     * date. A same-date row adds its sleep, deep and light values and takes the latest start, end
     * and turn data; a new date restarts the totals. A request is queued after every row. Example:
     * rows of 100 and 50 on one date, then 80 on the next, send sleepTime values 100, 150 and 80.
     */
    private void uploadSleepData(Handler handler) {
        Long currentDate = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date day = new Date(currentDate);
        calendar.setTime(day);
        calendar.add(Calendar.DATE, -60);
        calendar.getTime();
        int sleepTime = 0;
        int deepSleepTime = 0;
        int lightSleepTime = 0;
        String startSleepTime = "0";
        String endSleepTime = "0";
        String turnData = "0";
        int startMinute = 0;
        int endMinute = 0;
        // Handles an empty list the same way as uploadSportData does. Execution continues and
        // sends nothing.
        if (sleepItemList == null) {
            if (SportsFragment.sportHandler != null) {
                SportsFragment.sportHandler.removeCallbacks(SportsFragment.cloudSyncDataTimeOut);
                if (SportsFragment.sportProgressDialog != null) {
                    SportsFragment.sportProgressDialog.dismiss();
                }
                if (SleepFragment.sleepProgressDialog != null) {
                    SleepFragment.sleepProgressDialog.dismiss();
                }
            }
        }
        Log.i("hph789", "getIsOpenWifi=" + Tools.getIsOpenWifi());
        Log.i("hph789", "getAPNType=" + NetUtils.getAPNType(sContext));
        // Network gating differs from the sport upload: with APN type 1 the rows are always sent,
        // and with any other type only when the wifi-only setting is off.
        if (NetUtils.getAPNType(sContext) == 1) {
            Log.i("hph789", "sleepItemList=sleepItemList==null");
            if (sleepItemList != null) {
                Log.i("hph789", "sleepItemList=sleepItemList!=null");
                // Reset before queuing so that the first 104003 reply of this batch is the one
                // that acts.
                sleepCount = 0;
                // The first row's date seeds the grouping, so the first row always takes the
                // accumulating branch.
                String date = sleepItemList.get(0).getDate();
                for (int i = 0; i < sleepItemList.size(); i++) {
                    Log.i("hph789", "sleepItemList.size=" + sleepItemList.size());
                    try {
                        if (date.equals(sleepItemList.get(i).getDate())) {
                            sleepTime += sleepItemList.get(i).getSleepT();
                            deepSleepTime += sleepItemList.get(i).getDSleepT();
                            lightSleepTime += sleepItemList.get(i).getWSleepT();
                            startSleepTime = sleepItemList.get(i).getStartT();
                            endSleepTime = sleepItemList.get(i).getEndT();
                            Calendar startCal = SleepTools.getCalendar(Long.parseLong(startSleepTime));
                            Calendar endCal = SleepTools.getCalendar(Long.parseLong(endSleepTime));
                            startMinute = startCal.get(Calendar.HOUR_OF_DAY) * 60 + startCal.get(Calendar.MINUTE);
                            endMinute = endCal.get(Calendar.HOUR_OF_DAY) * 60 + endCal.get(Calendar.MINUTE);
                            turnData = sleepItemList.get(i).getTurnData();

                            day = format.parse(date);
                            calendar.setTime(day);

                            Log.i("hph789", "sleepTime=if:" + sleepTime);
                            Log.i("hph789", "deepSleepTime=if:" + deepSleepTime);
                            Log.i("hph789", "lightSleepTime=if:" + lightSleepTime);
                            Log.i("hph789", "startSleepTime=if:" + startSleepTime);
                            Log.i("hph789", "endSleepTime=if:" + endSleepTime);
                            Log.i("hph789", "turnData=if:" + turnData);
                            if (startSleepTime == null) {
                                startSleepTime = "0";
                            }
                            if (endSleepTime == null) {
                                endSleepTime = "0";
                            }
                            if (turnData == null) {
                                turnData = "0";
                            }

                        } else {
                            // A row with a different date becomes the new group, and its values
                            // replace the running totals instead of adding to them.
                            date = sleepItemList.get(i).getDate();
                            Log.i("hph789", "date=else:" + date);
                            sleepTime = sleepItemList.get(i).getSleepT();
                            Log.i("hph789", "sleepTime=else:" + sleepTime);
                            deepSleepTime = sleepItemList.get(i).getDSleepT();
                            Log.i("hph789", "deepSleepTime=else:" + deepSleepTime);
                            lightSleepTime = sleepItemList.get(i).getWSleepT();
                            Log.i("hph789", "lightSleepTime=else:" + lightSleepTime);
                            startSleepTime = sleepItemList.get(i).getStartT();
                            Log.i("hph789", "startSleepTime=else:" + startSleepTime);
                            endSleepTime = sleepItemList.get(i).getEndT();
                            Log.i("hph789", "endSleepTime=else:" + endSleepTime);
                            Calendar startCal = SleepTools.getCalendar(Long.parseLong(startSleepTime));
                            Calendar endCal = SleepTools.getCalendar(Long.parseLong(endSleepTime));
                            startMinute = startCal.get(Calendar.HOUR_OF_DAY) * 60 + startCal.get(Calendar.MINUTE);
                            endMinute = endCal.get(Calendar.HOUR_OF_DAY) * 60 + endCal.get(Calendar.MINUTE);
                            turnData = sleepItemList.get(i).getTurnData();
                            Log.i("hph789", "turnData=else:" + turnData);
                            day = format.parse(date);
                            calendar.setTime(day);
                            if (startSleepTime == null) {
                                startSleepTime = "0";
                            }
                            if (endSleepTime == null) {
                                endSleepTime = "0";
                            }
                            if (turnData == null) {
                                turnData = "0";
                            }
                        }

                        String imei = Tools.getPhoneImei(sContext);
                        long curr_system_time = System.currentTimeMillis();
                        int timezone = Util.getUtcTimeZone(curr_system_time) / (1000 * 60 * 60);
                        // A new map is made for each request and assigned to the shared field, so
                        // each queued request keeps its own parameters. Later builder methods add
                        // their keys to the newest one.
                        map = new HashMap<String, String>();
                        map.put("mcd", "104003");
                        map.put("imei", imei);
                        map.put("uid", Tools.getUserUid());

                        // The date is included under the same rule as in the sport upload.
                        if (!Tools.getServerLastTime().equals(Tools.getServerCurrentTime()) && !Tools.getServerTimeResult().equals("fail")) {
                            map.put("date", date);
                        }

                        map.put("timeZone", timezone + "");
                        map.put("sleepStartTime", startSleepTime + "");
                        map.put("sleepEndTime", endSleepTime + "");
                        map.put("sleepTurnData", turnData + "");
                        map.put("sleepTime", sleepTime + "");
                        map.put("deepSleepTime", deepSleepTime + "");
                        map.put("lightSleepTime", lightSleepTime + "");
                        // getSubSleepData is recomputed for each row and describes today's sleep
                        // window, whatever the row's date.
                        map.put("subSleeps", "" + getSubSleepData());
                        Log.i("hph789", "sleepDateUpload=map=" + map);
                        volleyTest(map, handler);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (!Tools.getIsOpenWifi()) {
            if (sleepItemList != null) {
                sleepCount = 0;
                String date = sleepItemList.get(0).getDate();
                for (int i = 0; i < sleepItemList.size(); i++) {
                    Log.i("hph789", "sleepItemList.size=" + sleepItemList.size());
                    try {
                        if (date.equals(sleepItemList.get(i).getDate())) {
                            sleepTime += sleepItemList.get(i).getSleepT();
                            deepSleepTime += sleepItemList.get(i).getDSleepT();
                            lightSleepTime += sleepItemList.get(i).getWSleepT();
                            startSleepTime = sleepItemList.get(i).getStartT();
                            endSleepTime = sleepItemList.get(i).getEndT();
                            Calendar startCal = SleepTools.getCalendar(Long.parseLong(startSleepTime));
                            Calendar endCal = SleepTools.getCalendar(Long.parseLong(endSleepTime));
                            startMinute = startCal.get(Calendar.HOUR_OF_DAY) * 60 + startCal.get(Calendar.MINUTE);
                            endMinute = endCal.get(Calendar.HOUR_OF_DAY) * 60 + endCal.get(Calendar.MINUTE);
                            turnData = sleepItemList.get(i).getTurnData();

                            day = format.parse(date);
                            calendar.setTime(day);

                            Log.i("hph789", "sleepTime=if:" + sleepTime);
                            Log.i("hph789", "deepSleepTime=if:" + deepSleepTime);
                            Log.i("hph789", "lightSleepTime=if:" + lightSleepTime);
                            Log.i("hph789", "startSleepTime=if:" + startSleepTime);
                            Log.i("hph789", "endSleepTime=if:" + endSleepTime);
                            Log.i("hph789", "turnData=if:" + turnData);
                            if (startSleepTime == null) {
                                startSleepTime = "0";
                            }
                            if (endSleepTime == null) {
                                endSleepTime = "0";
                            }
                            if (turnData == null) {
                                turnData = "0";
                            }

                        } else {
                            date = sleepItemList.get(i).getDate();
                            Log.i("hph789", "date=else:" + date);
                            sleepTime = sleepItemList.get(i).getSleepT();
                            Log.i("hph789", "sleepTime=else:" + sleepTime);
                            deepSleepTime = sleepItemList.get(i).getDSleepT();
                            Log.i("hph789", "deepSleepTime=else:" + deepSleepTime);
                            lightSleepTime = sleepItemList.get(i).getWSleepT();
                            Log.i("hph789", "lightSleepTime=else:" + lightSleepTime);
                            startSleepTime = sleepItemList.get(i).getStartT();
                            Log.i("hph789", "startSleepTime=else:" + startSleepTime);
                            endSleepTime = sleepItemList.get(i).getEndT();
                            Log.i("hph789", "endSleepTime=else:" + endSleepTime);
                            Calendar startCal = SleepTools.getCalendar(Long.parseLong(startSleepTime));
                            Calendar endCal = SleepTools.getCalendar(Long.parseLong(endSleepTime));
                            startMinute = startCal.get(Calendar.HOUR_OF_DAY) * 60 + startCal.get(Calendar.MINUTE);
                            endMinute = endCal.get(Calendar.HOUR_OF_DAY) * 60 + endCal.get(Calendar.MINUTE);
                            turnData = sleepItemList.get(i).getTurnData();
                            Log.i("hph789", "turnData=else:" + turnData);
                            day = format.parse(date);
                            calendar.setTime(day);
                            if (startSleepTime == null) {
                                startSleepTime = "0";
                            }
                            if (endSleepTime == null) {
                                endSleepTime = "0";
                            }
                            if (turnData == null) {
                                turnData = "0";
                            }
                        }

                        String imei = Tools.getPhoneImei(sContext);
                        long curr_system_time = System.currentTimeMillis();
                        int timezone = Util.getUtcTimeZone(curr_system_time) / (1000 * 60 * 60);
                        map = new HashMap<String, String>();
                        map.put("mcd", "104003");
                        map.put("imei", imei);
                        map.put("uid", Tools.getUserUid());

                        if (!Tools.getServerLastTime().equals(Tools.getServerCurrentTime()) && !Tools.getServerTimeResult().equals("fail")) {
                            map.put("date", date);
                        }

                        map.put("timeZone", timezone + "");
                        map.put("sleepStartTime", startSleepTime + "");
                        map.put("sleepEndTime", endSleepTime + "");
                        map.put("sleepTurnData", turnData + "");
                        map.put("sleepTime", sleepTime + "");
                        map.put("deepSleepTime", deepSleepTime + "");
                        map.put("lightSleepTime", lightSleepTime + "");
                        map.put("subSleeps", "" + getSubSleepData());
                        Log.i("hph789", "sleepDateUpload=map=" + map);
                        volleyTest(map, handler);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

        }


    }


}
