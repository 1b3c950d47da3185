/*
 * Reads a JSON config from the app's assets and keeps parts of it in static fields: a server
 * address, a fixed set of named tokens taken from the "id" object, and the "offline" object as a
 * string. loadConfig must run before getToken, because the token map is only created there. When
 * SphinxAdsBase debugging is on, the loaded values are also logged.
 */
package com.belralix.ads.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseConfig {
    private static final String TAG = "SPXBase Config";
    private static String mAddress;
    private static Map<String, String> mTokens;
    private static String mOfflineJson;

    /**
     * Each call starts with a fresh token map. The address and offline JSON keep their earlier
     * values when the new file lacks those fields. A file argument of "config" opens the asset
     * "config.ads".
     */
    public static void loadConfig(Context context, String file) {
        Log.d(TAG, "loadConfig");
        mTokens = new HashMap<>();
        file += ".ads";
        // On a read error getJson returns "". JSONObject rejects that, so control lands in the
        // catch with no fields loaded.
        String json = getJson(context, file);
        try {
            JSONObject object = new JSONObject(json);
            if(!object.isNull("address")) {
                mAddress = object.getString("address");
                if(SphinxAdsBase.getInstance().debugEnabled()) {
                    Log.d(TAG, "loadConfig address:" + mAddress);
                }
            }
            // Only the keys listed below are copied, and any other entry under "id" is ignored.
            // Each missing key is logged and left out of the map.
            if(!object.isNull("id")) {
                JSONObject keyObj = object.getJSONObject("id");
                addToken(keyObj, "com.google.android.gms.ads.APPLICATION_ID");
                addToken(keyObj, "applovin.sdk.key");
                addToken(keyObj, "sphinx.ads.sdk.key.facebook");
                addToken(keyObj, "sphinx.ads.sdk.key.ironsource");
                addToken(keyObj, "sphinx.ads.sdk.key.unity");
                addToken(keyObj, "sphinx.ads.sdk.key.vungle");
                addToken(keyObj, "sphinx.ads.sdk.key.tapjoy");
                addToken(keyObj, "sphinx.ads.sdk.key.adjust");
                addToken(keyObj, "sphinx.ads.sdk.key.pangle");
                addToken(keyObj, "sphinx.adjust.event.user_active");
                addToken(keyObj, "sphinx.adjust.event.user_alive");
                addToken(keyObj, "sphinx.adjust.event.offline_mode");
                addToken(keyObj, "sphinx.adjust.event.network_retry");
                addToken(keyObj, "sphinx.adjust.event.ad_fill");
                addToken(keyObj, "sphinx.adjust.event.ad_request");
                addToken(keyObj, "sphinx.adjust.event.ad_display");
                addToken(keyObj, "sphinx.adjust.event.ad_display_finish");
                addToken(keyObj, "sphinx.adjust.event.ad_timeout");
                addToken(keyObj, "sphinx.adjust.event.ad_timeout_2nd");
                addToken(keyObj, "sphinx.adjust.event.block_all_fail");
                addToken(keyObj, "sphinx.adjust.event.fb_nofill_analysis");
                addToken(keyObj, "sphinx.adjust.event.fb_load_counter");
                addToken(keyObj, "sphinx.adjust.event.request_no_display");
                addToken(keyObj, "sphinx.adjust.event.video_to_image");
                addToken(keyObj, "sphinx.adjust.event.rtb_event");
                addToken(keyObj, "sphinx.adjust.event.fix_display");
                addToken(keyObj, "sphinx.adjust.event.ad_check_ready");
            }
            if(!object.isNull("offline")) {
                JSONObject offlineObj = object.getJSONObject("offline");
                // The object is stored re-serialized by toString, so its whitespace and key order
                // may differ from the asset text.
                mOfflineJson = offlineObj.toString();
                if(SphinxAdsBase.getInstance().debugEnabled()) {
                    Log.d(TAG, "loadConfig offline json:" + mOfflineJson);
                }
            }
        } catch (JSONException e) {
            // If parsing fails partway, whatever address and tokens were set before the failure
            // stay in place.
            Log.e(TAG, file + " to JSONObject error:" + json);
            e.printStackTrace();
        }
    }

    public static String getAddress() {
        return mAddress;
    }

    public static String getOfflineJson() {
        return mOfflineJson;
    }

    /**
     * Returns null for a key that was not in the file. mTokens exists only after loadConfig, so
     * this requires an earlier load.
     */
    public static String getToken(String key) {
        if(mTokens.containsKey(key)) {
            return mTokens.get(key);
        }
        return null;
    }

    /**
     * isNull is true both for an absent key and for an explicit JSON null, so neither ends up in
     * mTokens.
     */
    private static void addToken(JSONObject keyObj, String key) throws JSONException {
        if(!keyObj.isNull(key)) {
            String token = keyObj.getString(key);
            mTokens.put(key, token);
            if(SphinxAdsBase.getInstance().debugEnabled()) {
                Log.d(TAG, "loadConfig key:" + key + " value:" + token);
            }
        } else {
            Log.d(TAG, "loadConfig not find key:" + key);
        }

    }

    /**
     * Reads the whole asset as UTF-8 and joins the lines without separators. That is harmless for
     * JSON, since line breaks between tokens are only whitespace.
     */
    private static String getJson(Context context, String file) {
        StringBuffer sb = new StringBuffer();
        try {
            AssetManager am = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(am.open(file), "UTF-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
            bf.close();
        }catch(IOException e) {
            Log.d(TAG, "getJson error:" + e.getMessage());
            e.printStackTrace();
        }
        return sb.toString();
    }

}
