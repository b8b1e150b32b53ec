/*
 * Reads the signed-in account and user profile rows from two content providers, checks whether one
 * package is installed, starts its login screen, and sends the account requests (login, register,
 * verification codes, captcha, password recovery) over HTTP with Volley. Each request method
 * builds an HttpResult carrying the caller's HttpCallback, adds one request to the shared
 * RequestQueue and returns 0 at once. The outcome comes later, when a Volley listener fills the
 * result and posts it as a MSG_HTTP_RESULT Message to the handler from mHttpHelper. Most requests
 * go to Configuration.getServerAddress() with form fields that include a fixed "mcd" value.
 * reGetCode chains two of them, fetching a key with genGetCodeKey before calling getCode.
 */
package com.velsatec.mars.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velsatec.mars.http.HttpCallback;
import com.velsatec.mars.http.HttpHelper;
import com.velsatec.mars.http.HttpResult;
import com.velsatec.mars.utils.Configuration;
import com.velsatec.mars.utils.L;
import com.velsatec.mars.utils.Util;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouHuanStore {
    private static final String TAG                             = "ShouHuanStore";
    private Context            mContext;

    /**
     * Both provider URIs are queried with selection "_id=?" and argument "1", so only the single
     * row with id 1 is ever read.
     */
    private String             ACCOUNT_CONTENT_URI             = "content://com.velsatec.misdk.account.AccountProvider/accounts";
    private String             USER_CONTENT_URI                = "content://com.velsatec.misdk.account.UserProvider/user";

    private ContentResolver contentResolver;

    /**
     * Created once in the constructor and shared by every request method, so all requests from one
     * instance run through the same queue.
     */
    private RequestQueue            queue;
    /**
     * Every listener posts its finished HttpResult to this helper's handler instead of calling the
     * callback directly; the callback travels inside the result as mHttpCallback.
     */
    private HttpHelper              mHttpHelper                     = HttpHelper.getHttpHelper();

    /**
     * The context must be non-null, because its content resolver and a new Volley queue are taken
     * from it at once.
     */
    public ShouHuanStore(Context context) {
        mContext = context;
        contentResolver = mContext.getContentResolver();
        queue = Volley.newRequestQueue(mContext);
    }

    /**
     * getApplicationInfo throws NameNotFoundException when no such package is known, which leaves
     * the flag false. GET_UNINSTALLED_PACKAGES also matches a package that was uninstalled while
     * its data was kept.
     */
    public boolean isExistXAccount() {
        PackageManager pm = mContext.getPackageManager();
        boolean isExistXAccount = false;
        try {
            pm.getApplicationInfo("com.velsatec.mi", PackageManager.GET_UNINSTALLED_PACKAGES);
            isExistXAccount = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isExistXAccount;
    }

    /**
     * Starts whatever activity answers the implicit action. FLAG_ACTIVITY_NEW_TASK is needed when
     * the context is not an Activity. If nothing handles the action, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    public void enterLogin() {
        Intent intent = new Intent("com.velsatec.mi.ACCOUNT");
        intent.putExtra("isFinish", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * True only when getAccount returns an account, so a missing provider, an empty table or any
     * read error all count as not logged in.
     */
    public boolean isLogin() {
        boolean isLogin = false;
        AccountInfo account = getAccount();
        if (account != null) {
            isLogin = true;
        }
        return isLogin;
    }

    /**
     * Returns null when the provider gives no cursor, when the cursor is empty (isAfterLast right
     * after moveToFirst), or when anything throws. For example, a missing column makes
     * getColumnIndex return -1, the getter fails, and the catch returns null.
     */
    public AccountInfo getAccount() {
        try {
            Cursor query = contentResolver.query(Uri.parse(ACCOUNT_CONTENT_URI), null, "_id=?", new String[] { "1" }, null);// 查询
            if (query == null) {
                return null;
            }

            // On an empty cursor moveToFirst returns false and isAfterLast becomes true, so the
            // check below is enough to detect "no row".
            query.moveToFirst();
            AccountInfo account = null;
            if (!query.isAfterLast()) {
                account = new AccountInfo();
                account.uid = query.getLong(query.getColumnIndex("uid"));
                account.username = query.getString(query.getColumnIndex("username"));
                account.email = query.getString(query.getColumnIndex("email"));
                account.phone = query.getString(query.getColumnIndex("phone"));
                account.token = query.getString(query.getColumnIndex("token"));
                account.registerDate = query.getLong(query.getColumnIndex("registerDate"));
                account.activeStatus = query.getInt(query.getColumnIndex("activeStatus"));
            }
            query.close();
            return account;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works like getAccount against the user provider: row id 1 only, null when the cursor is null
     * or empty, or when any column read throws.
     */
    public UserInfo getUserInfo() {
        try {
            Cursor query = contentResolver.query(Uri.parse(USER_CONTENT_URI), null, "_id=?", new String[] { "1" }, null);// 查询
            if (query == null) {
                return null;
            }

            query.moveToFirst();
            UserInfo user = null;
            if (!query.isAfterLast()) {
                user = new UserInfo();
                user.address = query.getString(query.getColumnIndex("address"));
                user.birthdate = query.getString(query.getColumnIndex("birthdate"));
                user.country = query.getString(query.getColumnIndex("country"));
                user.gender = query.getString(query.getColumnIndex("gender"));
                user.headPortraitUrl = query.getString(query.getColumnIndex("headPortraitUrl"));
                user.lastLoginTime = query.getString(query.getColumnIndex("lastLoginTime"));
                user.phoneCountryCode = query.getString(query.getColumnIndex("phoneCountryCode"));
                user.region = query.getString(query.getColumnIndex("region"));
                user.smsCode = query.getString(query.getColumnIndex("smsCode"));
                user.uid = query.getLong(query.getColumnIndex("uid"));
            }
            query.close();
            return user;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends a POST and returns 0 before any reply, so the return value never reflects the outcome.
     * In the reply, "result" inside the "body" object decides the case: 0 fills a MarsAccountInfo,
     * anything else marks a server error. This listener catches any Exception, while the other
     * string listeners catch only JSONException.
     */
    public int login(String imei, String username, String password,String countryCode,HttpCallback cb) {
        final HttpResult result = new HttpResult();
        result.mHttpCallback = cb;

        L.e(TAG, "login--" + Configuration.getServerAddress());
        // Volley runs these listeners on the main thread by default; exactly one of the two runs
        // for each request.
        StringRequest getRequest = new StringRequest(Request.Method.POST, Configuration.getServerAddress(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject responseJsonObject = new JSONObject(response);
                    JSONObject jsonObject = responseJsonObject.getJSONObject("body");
                    int code = jsonObject.getInt("result");
                    result.setStatus(code);
                    // The optX getters never throw on a missing field; they fall back to 0 for
                    // ints and "" for strings. A reply with only result 0 therefore still counts
                    // as a success, with an empty account.
                    if (code == 0) {
                        MarsAccountInfo ai = new MarsAccountInfo();
                        ai.age = jsonObject.optInt("age");
                        ai.favoriteSport = jsonObject.optString("favoriteSport");
                        ai.token = jsonObject.optString("token");
                        ai.goalStep = jsonObject.optInt("goalStep");
                        ai.cityId = jsonObject.optString("cityId");
                        ai.height = jsonObject.optString("height");
                        ai.icon = jsonObject.optString("icon");
                        ai.name = jsonObject.optString("name");
                        ai.sex = jsonObject.optInt("sex");
                        ai.signature = jsonObject.optString("signature");
                        ai.uid = jsonObject.optString("uid");
                        ai.last_date = jsonObject.optString("last_date");
                        ai.weight = jsonObject.optString("weight");
                        ai.hour = jsonObject.optInt("hour");
                        ai.min = jsonObject.optInt("min");
                        result.setResultObject(ai);
                    } else {
                        // The server code has already been stored with setStatus, so callers can
                        // tell failures apart even though mErrorNo is the same for all of them.
                        result.mErrorNo = HttpResult.EN_SEVER_ERROR;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.mErrorNo = HttpResult.EN_JSON_ERROR;
                }
                // Runs on both the success and the failure path, so every parsed or unparsable
                // reply produces exactly one message.
                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connectivity is checked when the error arrives. With a network up, timeouts,
                // HTTP error statuses and all other Volley errors collapse into EN_NULL_RESPONSE.
                if (!isConnected(mContext)) {
                    result.mErrorNo = HttpResult.EN_NO_NETWORK;
                } else {
                    result.mErrorNo = HttpResult.EN_NULL_RESPONSE;
                }

                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                String release = Build.VERSION.RELEASE; // android当前系统版本  
                String model = Build.MODEL; // 手机型号  
                String brand = Build.BRAND; // 手机品牌  
                String resolution = getResolution(mContext);

                if (release != null && release.length() > 0) {
                    params.put("release", release);
                }

                if (model != null && model.length() > 0) {
                    params.put("model", model);
                }

                if (brand != null && brand.length() > 0) {
                    params.put("brand", brand);
                }

                if (resolution != null && resolution.length() > 0) {
                    params.put("resolution", resolution);
                }
                
                
                // A null country code simply omits the field; an empty string is still sent.
                if(countryCode != null){
                    params.put("phoneCountryCode",countryCode);
                }
                
                params.put("imei", imei);
                params.put("username", username);
                // The password is passed through Util.toMd5 as bytes in the platform default
                // charset; a null password throws here because getBytes dereferences it.
                params.put("password", Util.toMd5(password.getBytes()));
                // Every request method sends its own fixed mcd value, mostly to the same server
                // address.
                params.put("mcd", "101003");
                return params;
            }

        };
        // A 20000 ms timeout with 0 retries and a backoff multiplier of 1 means one attempt only.
        // A timeout ends in the error listener rather than a resend.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(getRequest);

        return 0;
    }

    /**
     * Builds "widthxheight" from the default display metrics; a 1080 by 1920 screen gives
     * "1080x1920". Any Throwable leaves the empty string, which the callers then skip.
     */
    static String getResolution(Context context) {
        String resolution = "";
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            int width = dm.widthPixels; // 屏幕宽度（像素）  
            int height = dm.heightPixels; // 屏幕高度（像素）  

            resolution = width + "x" + height;

        } catch (Throwable e) {
        }
        return resolution;

    }

    /**
     * Unlike the other requests this one is a GET. addParam appends the two fields to the server
     * address as a query string, and the reply is read at its top level rather than under "body".
     */
    public int genGetCodeKey(int model, HttpCallback cb) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("model", model + "");// 21或22
        params.put("mcd", "109008");

        final HttpResult result = new HttpResult();
        result.mHttpCallback = cb;

        L.e(TAG, "genGetCodeKey--" + Configuration.getServerAddress());
        StringRequest getRequest = new StringRequest(addParam(Configuration.getServerAddress(), params), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.e(TAG, "genGetCodeKey--" + response);
                try {

                    JSONObject responseJsonObject = new JSONObject(response);
                    int code = responseJsonObject.getInt("code");
                    result.setStatus(code);
                    // Here 1 means success, not 0. On success mErrorNo is left untouched, so it
                    // keeps whatever HttpResult starts with; reGetCode compares that value with
                    // EN_OK.
                    if (code == 1) {
                        String key = responseJsonObject.getString("key");
                        result.setMessage(key);
                    } else {
                        result.mErrorNo = HttpResult.EN_SEVER_ERROR;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.mErrorNo = HttpResult.EN_JSON_ERROR;
                }
                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isConnected(mContext)) {
                    result.mErrorNo = HttpResult.EN_NO_NETWORK;
                } else {
                    result.mErrorNo = HttpResult.EN_NULL_RESPONSE;
                }

                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        });

        getRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(getRequest);
        return 0;
    }

    /**
     * Sends the password exactly as given, unlike login, which passes it through Util.toMd5 first.
     * The device IMEI is added only when getImei returns a non-empty value.
     */
    public int registerByPhone(final String phoneNo, 
            final String password, 
            final String phoneCountryCode, 
            final String country, 
            final String messageCode,
            HttpCallback cb) {
        final HttpResult result = new HttpResult();
        result.mHttpCallback = cb;

        L.e(TAG, "registerByPhone--" + Configuration.getServerAddress());
        StringRequest getRequest = new StringRequest(Request.Method.POST, Configuration.getServerAddress(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.e(TAG, "registerByPhone--" + response);
                try {

                    JSONObject responseJsonObject = new JSONObject(response);
                    JSONObject jsonObject = responseJsonObject.getJSONObject("body");
                    int code = jsonObject.getInt("result");
                    result.setStatus(code);
                    if (code != 0) {
                        result.mErrorNo = HttpResult.EN_SEVER_ERROR;
                        // Only code 6106 copies the server's "info" text into the message; every
                        // other non-zero code leaves the message unset.
                        switch (code) {
                            case 6106:
                                String info = jsonObject.optString("info");
                                result.setMessage(info);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.mErrorNo = HttpResult.EN_JSON_ERROR;
                }
                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isConnected(mContext)) {
                    result.mErrorNo = HttpResult.EN_NO_NETWORK;
                } else {
                    result.mErrorNo = HttpResult.EN_NULL_RESPONSE;
                }

                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                String imei = getImei(mContext);
                String release = Build.VERSION.RELEASE; // android当前系统版本  
                String model = Build.MODEL; // 手机型号  
                String brand = Build.BRAND; // 手机品牌  
                String resolution = getResolution(mContext);
                if (imei != null && imei.length() > 0) {
                    params.put("imei", imei);
                }
                if (release != null && release.length() > 0) {
                    params.put("release", release);
                }

                if (model != null && model.length() > 0) {
                    params.put("model", model);
                }

                if (brand != null && brand.length() > 0) {
                    params.put("brand", brand);
                }

                if (resolution != null && resolution.length() > 0) {
                    params.put("resolution", resolution);
                }

                params.put("phone", phoneNo);
                params.put("password", password);
                params.put("phoneCountryCode", phoneCountryCode);
                params.put("messageCode", messageCode);
	   			params.put("country", country);
                params.put("mcd", "109004");
                return params;
            }

        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(getRequest);
        return 0;
    }

    /**
     * googleCode is sent under the field name "imageCode", together with key. Both go out as
     * given; the methods here that obtain a key are genCaptcha (header "key") and genGetCodeKey.
     */
    public int registerByEmail(final String email,
                               final String username, 
                               final String password, 
                               final String googleCode, 
                               final String key,
                               HttpCallback cb) {
        final HttpResult result = new HttpResult();
        result.mHttpCallback = cb;

        L.e(TAG, "registerByEmail--" + Configuration.getServerAddress());
        StringRequest getRequest = new StringRequest(Request.Method.POST, Configuration.getServerAddress(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.e(TAG, "registerByEmail--" + response);
                try {

                    JSONObject responseJsonObject = new JSONObject(response);
                    JSONObject jsonObject = responseJsonObject.getJSONObject("body");
                    int code = jsonObject.getInt("result");
                    result.setStatus(code);
                    if (code != 0) {
                        result.mErrorNo = HttpResult.EN_SEVER_ERROR;
                        switch (code) {
                            case 6106:
                                String info = jsonObject.optString("info");
                                result.setMessage(info);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.mErrorNo = HttpResult.EN_JSON_ERROR;
                }
                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isConnected(mContext)) {
                    result.mErrorNo = HttpResult.EN_NO_NETWORK;
                } else {
                    result.mErrorNo = HttpResult.EN_NULL_RESPONSE;
                }

                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                String imei = getImei(mContext);
                String release = Build.VERSION.RELEASE; // android当前系统版本  
                String model = Build.MODEL; // 手机型号  
                String brand = Build.BRAND; // 手机品牌  
                String resolution = getResolution(mContext);

                if (imei != null && imei.length() > 0) {
                    params.put("imei", imei);
                }

                if (release != null && release.length() > 0) {
                    params.put("release", release);
                }

                if (model != null && model.length() > 0) {
                    params.put("model", model);
                }

                if (brand != null && brand.length() > 0) {
                    params.put("brand", brand);
                }

                if (resolution != null && resolution.length() > 0) {
                    params.put("resolution", resolution);
                }

                params.put("email", email);
                params.put("password", password);
                params.put("username", username);
                params.put("imageCode", googleCode);
                params.put("key", key);
                params.put("mcd", "109003");
                return params;
            }

        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(getRequest);
        return 0;

    }

    /**
     * Returns null whenever getDeviceId throws, for example a SecurityException when the app lacks
     * READ_PHONE_STATE. Callers must therefore handle null, as the register and code requests do.
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
        }
        return imei;
    }

    /**
     * Requests a code for a phone number. password and country are sent only when non-null, and
     * reGetCode passes null for both. The reply's phoneMessageClose flag decides which server
     * codes carry a readable "info" message.
     */
    public int getCode(final String phone,
                       final String phoneCountryCode,
                       final String useType,
                       final String imageCode, 
                       final String key,
                       final String password,
                       final String country, 
                       HttpCallback cb) {
        final HttpResult result = new HttpResult();
        result.mHttpCallback = cb;

        L.e(TAG, "getCode--" + Configuration.getServerAddress());
        StringRequest getRequest = new StringRequest(Request.Method.POST, Configuration.getServerAddress(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.e(TAG, "getCode--" + response);
                try {

                    JSONObject responseJsonObject = new JSONObject(response);
                    JSONObject jsonObject = responseJsonObject.getJSONObject("body");
                    int code = jsonObject.getInt("result");
                    // optInt with default 0 means a reply without the flag follows the else
                    // branch. The flag is also stored as a string code, so a reply with flag 1
                    // gives getCode() "1".
                    int phoneMessageClose = jsonObject.optInt("phoneMessageClose", 0);
                    result.setCode(phoneMessageClose+"");
                    // With the flag at 1 only code 6106 copies "info"; with any other flag 6102
                    // and 6103 do. In both branches the status is set only when the code is
                    // non-zero.
                    if (phoneMessageClose == 1) {
                        if (code != 0) {
                            result.mErrorNo = HttpResult.EN_SEVER_ERROR;
                            result.setStatus(code);
                            switch (code) {
                                case 6106:
                                    String info = jsonObject.optString("info");
                                    result.setMessage(info);
                                    break;

                            }
                        }
                    } else {
                        if (code != 0) {
                            result.mErrorNo = HttpResult.EN_SEVER_ERROR;
                            result.setStatus(code);
                            switch (code) {
                                case 6103:
                                case 6102:
                                    String info = jsonObject.optString("info");
                                    result.setMessage(info);
                                    break;
                            }

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.mErrorNo = HttpResult.EN_JSON_ERROR;
                }
                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isConnected(mContext)) {
                    result.mErrorNo = HttpResult.EN_NO_NETWORK;
                } else {
                    result.mErrorNo = HttpResult.EN_NULL_RESPONSE;
                }

                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                if (password != null) {
                    params.put("password", password);

                }
                if (country != null) {
                    params.put("country", country);
                }
                String imei = getImei(mContext);
                String release = Build.VERSION.RELEASE; // android当前系统版本  
                String model = Build.MODEL; // 手机型号  
                String brand = Build.BRAND; // 手机品牌  
                String resolution = getResolution(mContext);

                if (imei != null && imei.length() > 0) {
                    params.put("imei", imei);
                }

                if (release != null && release.length() > 0) {
                    params.put("release", release);
                }

                if (model != null && model.length() > 0) {
                    params.put("model", model);
                }

                if (brand != null && brand.length() > 0) {
                    params.put("brand", brand);
                }

                if (resolution != null && resolution.length() > 0) {
                    params.put("resolution", resolution);
                }

                params.put("phoneCountryCode", phoneCountryCode);
                params.put("phone", phone);
                params.put("mcd", "109005");
                params.put("useType", useType);
                params.put("imageCode", imageCode);
                params.put("key", key);
                return params;
            }

        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(getRequest);
        return 0;

    }

    /**
     * Maps useType "1" to key model 21 and anything else, null included, to 22. It then sends
     * getCode with the key that genGetCodeKey returned. The final result reaches the caller's cb
     * only after both requests have finished.
     */
    public void reGetCode(final String phone, 
            final String phoneCountryCode, 
            final String useType, 
            final String imageCode,
            final String regetKey, 
            HttpCallback cb) {
        genGetCodeKey("1".equals(useType) ? 21 : 22, new HttpCallback() {
            @Override
            public void httpResult(HttpResult httpresult) {
                // A successful key request keeps the mErrorNo HttpResult starts with. The key was
                // stored with setMessage, so it is read back with getMessage.
                if (httpresult.mErrorNo == HttpResult.EN_OK) {
                    String key = httpresult.getMessage();
                    L.e("key--" + key);
                    getCode(phone, phoneCountryCode, useType, imageCode, key, null, null, cb);
                } else {
                    // On failure the key-request result is re-posted with cb as its callback, so
                    // the caller receives that failure and getCode is never sent.
                    httpresult.mHttpCallback = cb;
                    Message msg = new Message();
                    msg.what = HttpResult.MSG_HTTP_RESULT;
                    msg.obj = httpresult;
                    mHttpHelper.getHandler().sendMessage(msg);
                }
            }
        });
    }

    /**
     * The email is sent under the field name "username", and no device fields are added. Only the
     * zero or non-zero result of the reply is used.
     */
    public int findpasswordByEmail(final String email, 
            final String googleCode, 
            final String key, 
            HttpCallback cb) {
        final HttpResult result = new HttpResult();
        result.mHttpCallback = cb;

        L.e(TAG, "findpasswordByEmail--" + Configuration.getServerAddress());
        StringRequest getRequest = new StringRequest(Request.Method.POST, Configuration.getServerAddress(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.e(TAG, "findpasswordByEmail--" + response);
                try {

                    JSONObject responseJsonObject = new JSONObject(response);
                    JSONObject jsonObject = responseJsonObject.getJSONObject("body");
                    int code = jsonObject.getInt("result");
                    result.setStatus(code);
                    if (code != 0) {
                        result.mErrorNo = HttpResult.EN_SEVER_ERROR;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.mErrorNo = HttpResult.EN_JSON_ERROR;
                }
                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isConnected(mContext)) {
                    result.mErrorNo = HttpResult.EN_NO_NETWORK;
                } else {
                    result.mErrorNo = HttpResult.EN_NULL_RESPONSE;
                }

                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", email);
                params.put("mcd", "108001");
                params.put("imageCode", googleCode);
                params.put("key", key);
                return params;
            }

        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(getRequest);
        return 0;
    }

    /**
     * 将字符串转成MD5值
     */
    public String toMd5(byte[] bytes) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            byte[] messageDigest = algorithm.digest();
            return toHexString(messageDigest, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes each byte as two hex nibbles followed by the separator, which is also appended after
     * the last byte. Masking before the shift avoids sign extension: byte -1 gives (0xF0 >> 4) =
     * 15 and 0x0F = 15, written "ff".
     */
    private String toHexString(byte[] b, String splite) {
        StringBuilder sb = new StringBuilder();
        for (byte bb : b) {
            sb.append(Integer.toHexString((bb & 0xF0) >> 4));
            sb.append(Integer.toHexString(bb & 0xF));
            sb.append(splite);
        }
        return sb.toString();
    }

    /**
     * 比较图形验证码是否相同
     * 
     * @param code
     *            客户端所输入的原始图形验证码
     * @param codeMd5
     *            服务端返回的图形验证码md5
     */
    public boolean compareForCode(String code, String codeMd5) {
        if (code == null || codeMd5 == null)
            return false;

        if (codeMd5.equals(toMd5(code.toLowerCase().getBytes())))
            return true;

        return false;
    }

    /**
     * Posts to a fixed captcha URL rather than the server address. ResponseRequest hands the raw
     * NetworkResponse to the listener, so both headers and body bytes are available. Nothing is
     * returned; the key, the code and the bitmap all arrive in the posted result.
     */
    public void genCaptcha(int model, HttpCallback cb) {
        final HttpResult result = new HttpResult();
        result.mHttpCallback = cb;

        L.e(TAG, "genCaptcha--" + Configuration.getServerAddress());
        ResponseRequest getRequest = new ResponseRequest(Request.Method.POST, "http://captcha.example/webapp/RlkAccount/userCenter/api", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                Map<String, String> headers = response.headers;
                Bitmap mBitmap = null;
                if (headers != null) {
                    String keyString = headers.get("key");
                    String code = headers.get("IMGCODE");
                    if (keyString != null) {
                        result.setMessage(keyString);
                    }
                    // Looks up the uppercase header name first and then the lowercase one, so the
                    // code is found with either spelling.
                    if (code == null) {
                        code = headers.get("imgcode");
                    }
                    if (code != null) {
                        result.setCode(code);
                    }
                }
                // The body is decoded as an image. A body that does not decode gives null and
                // EN_IMAGE_ERROR, but any key and code already read stay in the result.
                mBitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                if (mBitmap != null) {
                    result.setResultObject(mBitmap);
                } else {
                    result.mErrorNo = HttpResult.EN_IMAGE_ERROR;
                }

                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isConnected(mContext)) {
                    result.mErrorNo = HttpResult.EN_NO_NETWORK;
                } else {
                    result.mErrorNo = HttpResult.EN_NULL_RESPONSE;
                }

                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("model", model + "");
                params.put("mcd", "21017");
                return params;
            }

        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(getRequest);
    }

    /**
     * The phone number is sent under the field name "username", and the new password and message
     * code are sent as given. The reply is handled like findpasswordByEmail: a non-zero result
     * becomes a server error, with the code kept in the status.
     */
    public int findpasswordByPhone(String phone, 
            String phoneCountryCode, 
            String password,
            String messageCode, 
            HttpCallback cb) {
        final HttpResult result = new HttpResult();
        result.mHttpCallback = cb;

        L.e(TAG, "findpasswordByPhone--" + Configuration.getServerAddress());
        StringRequest getRequest = new StringRequest(Request.Method.POST, Configuration.getServerAddress(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.e(TAG, "findpasswordByPhone--" + response);
                try {

                    JSONObject responseJsonObject = new JSONObject(response);
                    JSONObject jsonObject = responseJsonObject.getJSONObject("body");
                    int code = jsonObject.getInt("result");
                    result.setStatus(code);
                    if (code != 0) {
                        result.mErrorNo = HttpResult.EN_SEVER_ERROR;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.mErrorNo = HttpResult.EN_JSON_ERROR;
                }
                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isConnected(mContext)) {
                    result.mErrorNo = HttpResult.EN_NO_NETWORK;
                } else {
                    result.mErrorNo = HttpResult.EN_NULL_RESPONSE;
                }

                Message msg = new Message();
                msg.what = HttpResult.MSG_HTTP_RESULT;
                msg.obj = result;
                mHttpHelper.getHandler().sendMessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", phone);
                params.put("password", password);
                params.put("phoneCountryCode", phoneCountryCode);
                params.put("messageCode", messageCode);
                params.put("mcd", "109002");
                return params;
            }

        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(getRequest);
        return 0;
    }

    /**
     * 返回当前网络是否可用
     */
    private boolean isConnected(Context mContext) {
        NetworkInfo info = getNetworkInfo(mContext);
        return (info != null && info.isConnected());
    }

    /**
     * getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission and returns null when no
     * network is active.
     */
    private NetworkInfo getNetworkInfo(Context mContext) {
        if (mContext == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Appends "?" and "key=value&" for each entry, then removes the trailing "&"; a map holding
     * only model=21 turns url into url + "?model=21". An empty map returns the url unchanged. Keys
     * and values are written as given, and their order follows HashMap iteration, not insertion
     * order.
     */
    public String addParam(String url, Map<String, String> data) {
        StringBuffer sBuffer = new StringBuffer(url);
        if (data.size() > 0)
            sBuffer.append("?");
        for (String element : data.keySet()) {
            sBuffer.append(element).append("=").append(data.get(element)).append("&");
        }
        if (data.size() > 0)
            sBuffer.deleteCharAt(sBuffer.length() - 1);
        return sBuffer.toString();
    }

}
