/*
 * Loads the ad waterfall configuration into a lazily created shared object. It either posts a
 * signed JSON request to a server or parses a JSON string supplied by the caller. initV3 or initV4
 * must run first: they pick the endpoint and request layout, then init stores the caller's inputs
 * and starts the online or offline path. A failed online request is retried once, and a second
 * failure falls back to the offline JSON. A parsed reply replaces the version, global, ad and RTB
 * data, applies the key=value switches in custom_parameter_4 and custom_parameter_3, and then
 * notifies the ConfigListener.
 */
package com.belralix.ads.waterfall.base;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.belralix.ads.base.BaseConfig;
import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.Util;
import com.belralix.ads.waterfall.listener.ConfigListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    private static final String TAG = "SPXWaterfall Config"; //log tag

    //config parameter
    private static Config instance;       //single case
    /**
     * Held to reach the application context, resources, package name and country. It is set by
     * init, so requestConfig and onRequestConfig must not run before initV3 or initV4.
     */
    private Activity mActivity;
    private String mAppId;
    private String mSecret;
    private String mCountry;
    /**
     * Raw JSON parsed when init gets isOffline true, or after the online request fails twice. It
     * must follow the same layout as a server reply.
     */
    private String mOfflineJson;
    /**
     * Endpoint ending in "sign=", chosen by initV3 or initV4; requestConfig appends the signature
     * to it.
     */
    private String mBaseUrl;
    /**
     * True after initV3, which makes the request body carry mVersion in "version" and puts
     * mVersion into the signature. False after initV4, which leaves both out.
     */
    private boolean mUseV3;

    private String mVersion = "v3.0.0";

    //version
    private VersionConfig mVersionConfig; //version data
    //global
    private GlobalConfig mGlobalConfig; //global data

    //config data
    private List<AdConfig> mRewardedVideoList; //video config list
    /**
     * Both ad lists are null until the first reply parses. Each parse replaces them with a new
     * list sorted by partitionNumber, then layerNumber.
     */
    private List<AdConfig> mInterstitialList;    //image config list
    private List<AdRTBConfig> mRTBList;   //RTB list

    //RTB parameter
    private long mRTBSleepTime = 30*1000;
    /**
     * These defaults hold until custom_parameter_4 overrides them with rtbsleeptime,
     * rtbfailsleeptime, rtbfailcount or rtbloadtimeout. 30*1000 is 30000 and 30*60*1000 is
     * 1800000.
     */
    private long mRTBConsecutiveFailSleepTime = 30*60*1000;
    private int mRTBConsecutiveFailCount = 10;
    private long mRTBLoadTimeout = 15*1000;
    /**
     * Starts at 0.5, but onRequestConfig sets it to -1 unless custom_parameter_4 has
     * rtbguaranteedprice=on. When that pair is on, the price comes from the custom_parameter_3
     * entry for the device country, and with no matching entry it keeps its current value.
     */
    private double mRTBGuaranteedPrice = 0.5;
    private boolean mRTBIsCents = true;

    /**
     * Each of these three flags turns true only for its matching rtb...2cents=on pair in
     * custom_parameter_4. The same pair with any other value sets it false, and a missing pair
     * leaves it unchanged.
     */
    private boolean mRTBFacebook2Cents = false;
    private boolean mRTBApplovin2Cents = false;
    private boolean mRTBTapjoy2Cents = false;

    private ConfigListener mConfigListener;

    /**
     * Country and ads_waterfall_version from the latest v4-layout reply, echoed in the next
     * request's common_info. Until such a reply arrives, or when the reply had JSON null there,
     * they are sent as the text "null".
     */
    private String mWaterfallCountry = null;
    private String mWaterfallVersion = null;

    private Config() {}

    /**
     * Creates the instance on first call, checking for null a second time inside the class lock.
     */
    public static Config getInstance() {
        if (instance == null) {
            synchronized (Config.class) {
                if (instance == null) {
                    instance = new Config();
                }
            }
        }
        return instance;
    }

    //init
    public void initV3(Activity activity, String appId, String secret, String offlineJson, boolean isOffline, ConfigListener configListener) {
        // Selects the getcountryordercfg endpoint and the v3 request layout. initV4 differs only
        // in using getv4ordercfg and setting mUseV3 false. The reply layout is chosen separately,
        // by analyticalData.
        mBaseUrl = BaseConfig.getAddress() + "/gi2api/public/index.php/api/getcountryordercfg?sign=";
        mUseV3 = true;
        init(activity, appId, secret, offlineJson, isOffline, configListener);
    }

    public void initV4(Activity activity, String appId, String secret, String offlineJson, boolean isOffline, ConfigListener configListener) {
        mBaseUrl = BaseConfig.getAddress() + "/gi2api/public/index.php/api/getv4ordercfg?sign=";
        mUseV3 = false;
        init(activity, appId, secret, offlineJson, isOffline, configListener);
    }

    private void init(Activity activity, String appId, String secret, String offlineJson, boolean isOffline, ConfigListener configListener) {
        mActivity = activity;
        mAppId = appId;
        mSecret = secret;
        mOfflineJson = offlineJson;
        mConfigListener = configListener;
        //request config from server
        mCountry = Util.getCountryCode(mActivity.getApplicationContext());
        // Online mode returns at once, and the listener fires later on a worker thread. Offline
        // mode parses and calls the listener on the caller's thread before init returns.
        if (isOffline == false) {
            requestConfig(true);
        } else {
            offlineMode();
        }
    }

    /**
     * Set only when a reply carries a "version" block, so v3-layout replies leave it null or at
     * its last value.
     */
    public VersionConfig getVersionConfig() {
        return mVersionConfig;
    }

    public GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    public List<AdConfig> getRewardedVideoList() {
        return mRewardedVideoList;
    }

    public List<AdConfig> getInterstitialList() {
        return mInterstitialList;
    }

    public List<AdRTBConfig> getRTBList() {
        return mRTBList;
    }

    public long getRTBSleepTime() {
        return mRTBSleepTime;
    }

    public long getRTBConsecutiveFailSleepTime() {
        return mRTBConsecutiveFailSleepTime;
    }
    public int getRTBConsecutiveFailCount() {
        return mRTBConsecutiveFailCount;
    }

    public long getRTBLoadTimeout() {
        return mRTBLoadTimeout;
    }

    /**
     * Returns -1 when the latest reply did not turn rtbguaranteedprice on.
     */
    public double getRTBGuaranteedPrice() {
        return mRTBGuaranteedPrice;
    }
    public boolean getRTBIsCents() {
        return mRTBIsCents;
    }

    public boolean getRTBFacebook2Cents() { return mRTBFacebook2Cents; }
    public boolean getRTBApplovin2Cents() { return mRTBApplovin2Cents; }
    public boolean getRTBTapjoy2Cents() { return mRTBTapjoy2Cents; }

    /**
     * isFirst true marks the first attempt. A failed attempt calls this again with false, which
     * reports networkRetry to SAdjust, and a failure of that retry switches to offlineMode. Each
     * chain therefore makes at most two requests.
     */
    public void requestConfig(final boolean isFirst) {
        Log.d(TAG, "requestConfig:" + isFirst);
        if (isFirst == false) {
            Log.d(TAG, "network retry");
            SAdjust.getInstance().networkRetry();
        }

        // Seconds since the epoch. The same value goes into "timestramp", common_info.device_time
        // and the signature, so the server can check them against each other only if they share
        // this one variable.
        long time = System.currentTimeMillis() / 1000;

        //request json
        JSONObject jsonObject = new JSONObject();
        // A JSONException while filling the body is only logged, and the request is still sent
        // with the fields added before it.
        try {
            //request
            jsonObject.put("app_id", mAppId);
            jsonObject.put("country", mCountry);
            jsonObject.put("platform", "android");
            if (mUseV3) {
                jsonObject.put("version", mVersion);
            }
            jsonObject.put("timestramp", time);
            jsonObject.put("sdk_version", SphinxAdsBase.getInstance().ver());

            //common info
            JSONObject commonInfo = new JSONObject();
            commonInfo.put("adjust_id", Adjust.getAdid());
            commonInfo.put("device_time", time);
            commonInfo.put("system_language", mActivity.getApplication().getResources().getConfiguration().locale.getLanguage());
            commonInfo.put("ads_waterfall_country", mWaterfallCountry == null ? "null" : mWaterfallCountry);
            commonInfo.put("ads_waterfall_version", mWaterfallVersion == null ? "null" : mWaterfallVersion);

            try {
                // If the package cannot be found, the three version fields are left out and the
                // request goes ahead.
                PackageManager manager = mActivity.getApplicationContext().getPackageManager();
                PackageInfo packageInfo = manager.getPackageInfo(mActivity.getPackageName(), 0);
                commonInfo.put("app_version", packageInfo.versionName);
                commonInfo.put("bundle_version_code", packageInfo.versionCode);
                commonInfo.put("package_name", packageInfo.packageName);
            } catch (PackageManager.NameNotFoundException e) {

            }

            commonInfo.put("platform", "android");
            commonInfo.put("model", android.os.Build.MODEL);
            jsonObject.put("common_info", commonInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //sign
        String sign;
        // The signature is MD5 applied twice. With appId "7", mVersion "v3.0.0" and time 100, v3
        // hashes "7androidv3.0.0100" followed by the secret and then hashes that digest again. v4
        // hashes "7android100" followed by the secret, then hashes again.
        if (mUseV3) {
            sign = Util.md5(Util.md5(mAppId + "android" + mVersion + time + mSecret));
        } else {
            sign = Util.md5(Util.md5(mAppId + "android" + time + mSecret));
        }

        final String url = mBaseUrl + sign;
        // The body is serialised once here, so the thread posts this snapshot.
        final String postData = String.valueOf(jsonObject);

        // The POST runs on a new thread, with 15*1000 passed to sendPost as its timeout. Parsing,
        // custom parameter handling and the listener callback then all run on this thread, not on
        // the caller's.
        new Thread() {
            @Override
            public void run() {
                String str = Util.sendPost(url, postData, 15*1000);
                // Set false only after onRequestConfig returns. A null reply, a non-JSON reply, or
                // a missing or non-zero "code" keeps it true.
                boolean isFailed = true;
                if (str != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // isNull is true both for a missing key and for JSON null, so either
                        // counts as failure.
                        if (jsonObject.isNull("code") == false &&
                                jsonObject.getInt("code") == 0) {
                            // A reply that fails to parse stays a failure.
                            onRequestConfig(jsonObject, false);
                            isFailed = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "sendPost ret to json error:" + e.getMessage());
                    }
                }

                //process fail
                if (isFailed == true) {
                    // The retry is made from this worker thread and starts another thread of its
                    // own.
                    if (isFirst == true) {
                        requestConfig(false);
                    } else {
                        offlineMode();
                    }
                }
            }
        }.start();
    }

    /**
     * If mOfflineJson is not valid JSON, or lacks a field its layout needs, the listener is not
     * called.
     */
    private void offlineMode() {
        // Called from init on the caller's thread, or from the request thread after both attempts
        // fail.
        try {
            JSONObject jsonObject = new JSONObject(mOfflineJson);
            onRequestConfig(jsonObject, true);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "offline to json error:" + e.getMessage());
        }
    }

    /**
     * Called for every reply, online or offline. The listener fires after each successful parse,
     * so it can fire more than once if requestConfig is called again; a failed parse throws.
     */
    private void onRequestConfig(JSONObject jsonObject, boolean isOffline) throws JSONException {
        if (isOffline) {
            Log.d(TAG, "offline mode");
            SAdjust.getInstance().offlineMode();
        }

        //解析
        analyticalData(jsonObject);

        //打印日志
        if (mVersionConfig != null) {
            // mVersionConfig is null while no reply so far has had a "version" block.
            Log.d(TAG, "Version:" + mVersionConfig.toString());
        }
        Log.d(TAG, "Global:" + mGlobalConfig.toString());
        for (int i = 0; i < mRewardedVideoList.size(); ++i) {
            Log.d(TAG, "Video:" + mRewardedVideoList.get(i).toString());
        }
        for (int i = 0; i < mInterstitialList.size(); ++i) {
            Log.d(TAG, "Image:" + mInterstitialList.get(i).toString());
        }
        if (mRTBList != null) {
            for (int i = 0; i < mRTBList.size(); ++i) {
                Log.d(TAG, "RTB:" + mRTBList.get(i).toString());
            }
        }

        // Local, not a field: each reply must send rtbguaranteedprice=on again, or the price is
        // reset to -1 below.
        boolean rtbGuaranteedPrice = false;
        //custom_parameter_4 : 类型转换：fillfalse=on&blockallfail=on&timeout=on&facebook=off&checkready=off&rtbsleeptime=60000&rtbfailsleeptime=1800000&rtbfailcount=5&rtbloadtimeout=15000&rtbiscents=on&rtbguaranteedprice=on
        String customParameter4 = mGlobalConfig.customParameter4.toLowerCase();
        // The whole string was lowercased, so keys and the "on" test ignore case.
        Log.d(TAG, "customParameter4 = " + customParameter4);
        String pair[];
        String pair_value[];
        // Splitting on & and then = turns "rtbsleeptime=60000&facebook=off" into (rtbsleeptime,
        // 60000) and (facebook, off). The first sets mRTBSleepTime to 60000 and the second calls
        // setSendFacebook(false). Unknown keys are ignored, and a repeated key is applied in
        // order, so the last one wins.
        pair = customParameter4.split("&");
        if (pair.length > 0) {
            for (int i = 0; i < pair.length; ++i) {
                pair_value = pair[i].split("=");
                // An element without "=", such as "abc", yields one part and is skipped. Only the
                // text between the first and second "=" is used, so "a=b=c" reads as key a with
                // value b.
                if (pair_value.length > 1) {
                    Log.d(TAG, pair_value[0] + " = " + pair_value[1]);
                    // For switch keys, any value other than "on", such as "off" or "yes", means
                    // false.
                    if (pair_value[0].equals("fillfalse")) {
                        SAdjust.getInstance().setSendFillFalse(pair_value[1].equals("on"));
                    } else if (pair_value[0].equals("blockallfail")) {
                        SAdjust.getInstance().setSendBlockAllFail(pair_value[1].equals("on"));
                    } else if (pair_value[0].equals("timeout")) {
                        SAdjust.getInstance().setSendTimeout(pair_value[1].equals("on"));
                    } else if (pair_value[0].equals("facebook")) {
                        SAdjust.getInstance().setSendFacebook(pair_value[1].equals("on"));
                    } else if (pair_value[0].equals("checkready")) {
                        SAdjust.getInstance().setSendCheckReady(pair_value[1].equals("on"));
                    } else if (pair_value[0].equals("rtbsleeptime")) {
                        // Numeric values must be plain integers. Long.parseLong and
                        // Integer.parseInt throw NumberFormatException otherwise, which is not a
                        // JSONException.
                        mRTBSleepTime = Long.parseLong(pair_value[1]);
                    } else if (pair_value[0].equals("rtbfailsleeptime")) {
                        mRTBConsecutiveFailSleepTime = Long.parseLong(pair_value[1]);
                    } else if (pair_value[0].equals("rtbfailcount")) {
                        mRTBConsecutiveFailCount = Integer.parseInt(pair_value[1]);
                    } else if (pair_value[0].equals("rtbloadtimeout")) {
                        mRTBLoadTimeout = Long.parseLong(pair_value[1]);
                    } else if (pair_value[0].equals("rtbguaranteedprice")) {
                        rtbGuaranteedPrice = pair_value[1].equals("on");
                    } else if (pair_value[0].equals("rtbiscents")) {
                        mRTBIsCents = pair_value[1].equals("on");
                    } else if (pair_value[0].equals("rtbfacebook2cents")) {
                        mRTBFacebook2Cents = pair_value[1].equals("on");
                    } else if (pair_value[0].equals("rtbapplovin2cents")) {
                        mRTBApplovin2Cents = pair_value[1].equals("on");
                    } else if (pair_value[0].equals("rtbtapjoy2cents")) {
                        mRTBTapjoy2Cents = pair_value[1].equals("on");
                    }
                }
            }
        }

        // Read again from Util rather than taken from mCountry, and lowercased to match the
        // lowercased keys of custom_parameter_3.
        String countryCode = Util.getCountryCode(mActivity.getApplicationContext()).toLowerCase();
        if (rtbGuaranteedPrice == false) {
            // -1 marks the guaranteed price as off, and getRTBGuaranteedPrice returns it
            // unchanged.
            mRTBGuaranteedPrice = -1;
        } else {
            //custom_parameter_3 : 类型转换：us=0.25&kr=0.05
            String customParameter3 = mGlobalConfig.customParameter3.toLowerCase();
            Log.d(TAG, "customParameter3 = " + customParameter3);
            String pair3[];
            String pair3_value[];
            // Suppose custom_parameter_3 is "us=0.25&kr=0.05" and the country is "kr". The first
            // pair does not match, and the second sets the price to 0.05. The loop stops at the
            // first match, so a later entry for the same country is ignored.
            pair3 = customParameter3.split("&");
            if (pair3.length > 0) {
                for (int i = 0; i < pair3.length; ++i) {
                    pair3_value = pair3[i].split("=");
                    if (pair3_value.length > 1) {
                        Log.d(TAG, pair3_value[0] + " = " + pair3_value[1]);
                        if (pair3_value[0].equals(countryCode)) {
                            mRTBGuaranteedPrice = Double.parseDouble(pair3_value[1]);
                            break;
                        }
                    }
                }
            }
        }
        Log.d(TAG, "mRTBSleepTime:" + mRTBSleepTime + " mRTBConsecutiveFailSleepTime:" + mRTBConsecutiveFailSleepTime +
                " mRTBConsecutiveFailCount:" + mRTBConsecutiveFailCount + " mRTBLoadTimeout:" + mRTBLoadTimeout +
                " mRTBGuaranteedPrice:" + mRTBGuaranteedPrice + " countryCode:" + countryCode);

        //callback
        if (mConfigListener != null) {
            // Runs last, so when it fires, the getters already return what this reply set and the
            // SAdjust switches have been applied.
            mConfigListener.onConfigInitialized();
        }
    }

    private void analyticalData(JSONObject jsonObject) throws JSONException {
        // A reply without "version" is read as the v3 layout. Otherwise data_version picks the
        // parser, and only "v3" and "v4" are recognised. Any other value parses nothing and leaves
        // every field from the previous parse unchanged. A version block without its fields fails
        // the reply.
        if (jsonObject.isNull("version") == true) {
            //v3
            analyticalDataV3(jsonObject);
        } else {
            //v4
            mVersionConfig = analyticalDataVersionV4(jsonObject);
            if (mVersionConfig != null) {
                if (mVersionConfig.dataVersion.equals("v3")) {
                    analyticalDataV3(jsonObject);
                } else if (mVersionConfig.dataVersion.equals("v4")){
                    analyticalDataV4(jsonObject);
                }
            } else {
                Log.d(TAG, "analyticalData mVersionConfig == null");
                throw new JSONException("analyticalData mVersionConfig == null");
            }
        }
    }

    //解析V4版本数据
    private void analyticalDataV4(JSONObject jsonObject) throws JSONException {
        // Fields are assigned one by one, so a JSONException partway through keeps the values
        // already replaced and leaves the rest from the previous parse. It is passed on, so the
        // reply counts as failed.
        try {
            // These two feed ads_waterfall_country and ads_waterfall_version in the next request.
            // A missing or null key sets them back to null.
            mWaterfallCountry = jsonObject.isNull("country") ? null : jsonObject.getString("country");
            mWaterfallVersion = jsonObject.isNull("ads_waterfall_version") ? null : jsonObject.getString("ads_waterfall_version");

            // The global block uses the same keys as in v3, so the v3 global parser is shared.
            mGlobalConfig = analyticalDataGlobalV3(jsonObject.getJSONObject("global"));
            JSONObject cfgsJsonObject = jsonObject.getJSONObject("cfgs");
            mRewardedVideoList = analyticalDataAdConfigV4(cfgsJsonObject.getJSONArray("video"));
            Collections.sort(mRewardedVideoList);
            mInterstitialList = analyticalDataAdConfigV4(cfgsJsonObject.getJSONArray("image"));
            Collections.sort(mInterstitialList);
            // Both RTB arrays are required here; either one missing throws and fails the reply.
            mRTBList = analyticalDataAdRTBConfigV4(cfgsJsonObject.getJSONArray("video_rtb"), cfgsJsonObject.getJSONArray("img_rtb"));
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "analyticalDataV4 error:" + e.getMessage());
            throw e;
        }
    }

     //解析V4版本版本数据
    private VersionConfig analyticalDataVersionV4(JSONObject jsonObject) {
        VersionConfig versionConfig = null;
        // Any JSONException here is logged and turned into a null result rather than passed on.
        try {
            JSONObject versionJsonObject = jsonObject.getJSONObject("version");
            versionConfig = new VersionConfig();
            versionConfig.dataVersion = versionJsonObject.getString("data_version");
            versionConfig.abTestGroupId = versionJsonObject.getString("ab_test_group_id");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "analyticalDataVersionV4 error:" + e.getMessage());
            versionConfig = null;
        }
        return versionConfig;
    }

     //解析V4 RTB数据
    private List<AdRTBConfig> analyticalDataAdRTBConfigV4(JSONArray videoArray, JSONArray imageArray) throws JSONException {
        // Merges both arrays into one entry per "key". A key seen in only one array leaves the
        // other id null, and a key repeated within one array keeps its last id. For video [{key
        // n1, id v}] and image [{key n1, id i}, {key n2, id j}], the result holds n1 with v and i,
        // and n2 with only j.
        List<AdRTBConfig> list = new ArrayList<>();
        Map<String, AdRTBConfig> map = new HashMap<>();
        //video
        for (int i = 0; i < videoArray.length(); ++i) {
            JSONObject jsonObject = videoArray.getJSONObject(i);
            String key = jsonObject.getString("key");
            String id = jsonObject.getString("id");
            if (map.containsKey(key) == false) {
                map.put(key, new AdRTBConfig());
            }
            map.get(key).networkId = key;
            map.get(key).rewardedVideoPlacementId = id;
        }

        //image
        for (int i = 0; i < imageArray.length(); ++i) {
            JSONObject jsonObject = imageArray.getJSONObject(i);
            String key = jsonObject.getString("key");
            String id = jsonObject.getString("id");
            if (map.containsKey(key) == false) {
                map.put(key, new AdRTBConfig());
            }
            map.get(key).networkId = key;
            map.get(key).interstitialPlacementId = id;
        }

        //save config
        for (Map.Entry<String, AdRTBConfig> entry : map.entrySet()) {
            // The list follows HashMap iteration order, which is unspecified, so it does not keep
            // the server's order.
            list.add(entry.getValue());
        }

        return list;
    }

    //解析V4 ad数据
    private List<AdConfig> analyticalDataAdConfigV4(JSONArray jsonArray) throws JSONException {
        // Same field mapping as analyticalDataAdConfigV3, except that cpm comes from "ecpm". Any
        // missing field throws and fails the whole array.
        List<AdConfig> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            AdConfig config = new AdConfig();
            config.networkId = jsonObject.getString("ad_network_id");
            // Only the string "1" maps to REWARDED_VIDEO; every other ad_type becomes
            // INTERSTITIAL.
            config.type = jsonObject.getString("ad_type").equals("1") ? "REWARDED_VIDEO" : "INTERSTITIAL";
            config.placementId = jsonObject.getString("ad_placement_id");
            // region_num is read with getString and then parsed, so a JSON number or a numeric
            // string both work. Other text throws NumberFormatException.
            config.partitionNumber = Integer.parseInt(jsonObject.getString("region_num"));
            config.layerNumber = jsonObject.getInt("ad_weight");
            config.consecutiveFail = jsonObject.getInt("max_failure");
            config.sleepTime = jsonObject.getInt("sleep_time");
            config.cumulativeFail = jsonObject.getInt("max_failure_sum");
            config.timeout1 = jsonObject.getInt("fill_wait_time");
            config.timeout2 = jsonObject.getInt("timeout_time");
            config.cpm = jsonObject.getDouble("ecpm");

            list.add(config);
        }
        return list;
    }

    //解析V3版本
    private void analyticalDataV3(JSONObject jsonObject) throws JSONException {
        // The v3 layout carries no RTB arrays, so mRTBList keeps whatever a previous v4 parse set,
        // or null. A JSONException is passed on, so the reply counts as failed.
        try {
            //global
            mGlobalConfig = analyticalDataGlobalV3(jsonObject.getJSONObject("global"));

            // cfgs must hold both "video" and "image" arrays. Each list is sorted in place into
            // AdConfig.compareTo order.
            JSONObject cfgsJsonObject = jsonObject.getJSONObject("cfgs");
            //video
            JSONArray videoJsonArray = cfgsJsonObject.getJSONArray("video");
            mRewardedVideoList = analyticalDataAdConfigV3(videoJsonArray);
            Collections.sort(mRewardedVideoList);

            //image
            JSONArray imageJsonArray = cfgsJsonObject.getJSONArray("image");
            mInterstitialList = analyticalDataAdConfigV3(imageJsonArray);
            Collections.sort(mInterstitialList);
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "analyticalDataV3 error:" + e.getMessage());
            throw e;
        }
    }

    /**
     * Integer flags count as true only when exactly 1, so force_updata 2 gives forceUpdate false.
     * Every key read here is required, and a missing one throws and fails the reply.
     */
    private GlobalConfig analyticalDataGlobalV3(JSONObject globalJsonObject) throws JSONException {
        GlobalConfig config = new GlobalConfig();
        config.forceUpdate = (globalJsonObject.getInt("force_updata") == 1);
        config.minVersion = globalJsonObject.getString("min_ver");
        config.maxVersion = globalJsonObject.getString("max_ver");
        config.disableRestart = globalJsonObject.getInt("close_timer_hour");
        config.interstitialSupplement = (globalJsonObject.getInt("img_replenish_video") == 1);
        config.forceWake = (globalJsonObject.getInt("block_wakeup_enable") == 1);
        config.consecutiveFail = globalJsonObject.getInt("failure_times");
        config.sleepTime = globalJsonObject.getInt("polling_num");
        config.sleepCoefficient = globalJsonObject.getDouble("sleep_factor");
        config.customParameter1 = globalJsonObject.getString("custom_parameter_1");
        config.customParameter2 = globalJsonObject.getString("custom_parameter_2");
        config.customParameter3 = globalJsonObject.getString("custom_parameter_3");
        config.customParameter4 = globalJsonObject.getString("custom_parameter_4");
        return config;
    }

    /**
     * Differs from the v4 parser only in setting cpm to 0 instead of reading "ecpm".
     */
    private List<AdConfig> analyticalDataAdConfigV3(JSONArray jsonArray) throws JSONException {
        List<AdConfig> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            AdConfig config = new AdConfig();
            config.networkId = jsonObject.getString("ad_network_id");
            config.type = jsonObject.getString("ad_type").equals("1") ? "REWARDED_VIDEO" : "INTERSTITIAL";
            config.placementId = jsonObject.getString("ad_placement_id");
            config.partitionNumber = Integer.parseInt(jsonObject.getString("region_num"));
            config.layerNumber = jsonObject.getInt("ad_weight");
            config.consecutiveFail = jsonObject.getInt("max_failure");
            config.sleepTime = jsonObject.getInt("sleep_time");
            config.cumulativeFail = jsonObject.getInt("max_failure_sum");
            config.timeout1 = jsonObject.getInt("fill_wait_time");
            config.timeout2 = jsonObject.getInt("timeout_time");
            config.cpm = 0;

            list.add(config);
        }
        return list;
    }

    /**
     * Non-static inner class, so each instance keeps a reference to the Config that created it;
     * the other nested config classes are built the same way.
     */
    public class VersionConfig {
        public String dataVersion;
        public String abTestGroupId;

        @Override
        public String toString() {
            return "dataVersion:" + dataVersion + " abTestGroupId:" + abTestGroupId;
        }
    }

    /**
     * Field names differ from the JSON keys: sleepTime comes from polling_num and disableRestart
     * from close_timer_hour.
     */
    public class GlobalConfig {
        public boolean forceUpdate;
        public String minVersion;
        public String maxVersion;
        public int disableRestart;
        public boolean interstitialSupplement;
        public boolean forceWake;
        public int consecutiveFail;
        public int sleepTime;
        public double sleepCoefficient;
        public String customParameter1;
        public String customParameter2;
        public String customParameter3;
        public String customParameter4;
        public double RTBGuaranteedPrice;

        @Override
        public String toString() {
            return "forceUpdate:" + forceUpdate + " minVersion:" + minVersion + " maxVersion:" + maxVersion +
                    " disableRestart:" + disableRestart + " interstitialSupplement:" + interstitialSupplement +
                    " forceWake:" + forceWake + " consecutiveFail:" + consecutiveFail + " sleepTime:" + sleepTime +
                    " sleepCoefficient:" + sleepCoefficient + " customParameter1:" + customParameter1 +
                    " customParameter2:" + customParameter2 +  " customParameter3:" + customParameter3 +
                    " customParameter4:" + customParameter4 + " RTBGuaranteedPrice:" + RTBGuaranteedPrice;
        }
    }

    public class AdConfig implements Comparable<AdConfig> {
        /**
         * 广告网络
         */
        public String networkId;

        /**
         * 广告类型
         */
        public String type;

        /**
         * 广告id
         */
        public String placementId;

        /**
         * 区号
         */
        public int partitionNumber;

        /**
         * 层号
         */
        public int layerNumber;

        /**
         * 连续失败
         */
        public int consecutiveFail;

        /**
         * sleep的时间
         */
        public int sleepTime;

        /**
         * 累计失败次数
         */
        public int cumulativeFail;

        /**
         * 超时时间1
         */
        public int timeout1;

        /**
         * 超时时间2
         */
        public int timeout2;

        /**
         * Filled from "ecpm" by the v4 parser, and always 0 from the v3 parser.
         */
        public double cpm;

        @Override
        public int compareTo(AdConfig adConfig) {
            // Orders by partitionNumber, then layerNumber, both ascending. (partition 1, layer 3)
            // against (2, 0) gives -1, so it sorts earlier. (1, 3) against (1, 1) gives 2, so (1,
            // 1) comes first.
            int partitionRet = partitionNumber - adConfig.partitionNumber;
            if (partitionRet == 0) {
                return layerNumber - adConfig.layerNumber;
            } else {
                return partitionRet;
            }
        }

        //打印日志
        @Override
        public String toString() {
            return "networkId:" + networkId + " type:" + type + " placementId:" + placementId + " partitionNumber:" + partitionNumber +
                    " layerNumber:" + layerNumber + " consecutiveFail:" + consecutiveFail + " sleepTime:" + sleepTime +
                    " cumulativeFail:" + cumulativeFail + " cumulativeFail:" + cumulativeFail + " timeout1:" + timeout1 +
                    " timeout2:" + timeout2 + " cpm:" + cpm;
        }
    }

    /**
     * Built only by analyticalDataAdRTBConfigV4. Either placement id can be null when the network
     * appears in just one RTB array.
     */
    public class AdRTBConfig {
        /**
         * 广告网络
         */
        public String networkId;

        /**
         * 广告id
         */
        public String rewardedVideoPlacementId;

        /**
         * 广告id
         */
        public String interstitialPlacementId;

        @Override
        public String toString() {
            return "networkId:" + networkId + " rewardedVideoPlacementId:" + rewardedVideoPlacementId +
                    " interstitialPlacementId:" + interstitialPlacementId;
        }
    }
}
