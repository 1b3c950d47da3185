/*
 * Reports ad loads and ad events to a test HTTP server, encoding every argument as a URL-safe
 * Base64 path segment under a settable base URL. Each request runs on a new thread through the
 * shared get helper, so callers never block. loadAd parses the JSON reply and passes the outcome
 * to a TestListener, while event discards the reply.
 */
package com.belralix.ads.base;

import android.util.Base64;
import android.util.Log;

import com.belralix.ads.base.listener.TestListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TestUtil {
    private static final String TAG = "TestEnabled";
    /**
     * Each request builds its URL when its method is called, so setBaseUrl affects later calls but
     * not threads already started.
     */
    private static String mBaseUrl = "http://192.168.1.70:9480";
    static public void setBaseUrl(String url) {
        mBaseUrl = url;
    }
    /**
     * URL_SAFE uses '-' and '_' so an encoded value cannot split the path, and NO_WRAP keeps it on
     * one line. A null argument throws NullPointerException on the caller's thread before any
     * request starts.
     */
    static private String Base64URLEncode(String param) {
        return Base64.encodeToString(param.getBytes(),Base64.URL_SAFE | Base64.NO_WRAP);
    }
    /**
     * Builds eleven segments in argument order, with the payload last. The listener runs on the
     * background thread, and only when code is 0 and timeout is false. A missing key raises
     * JSONException, which is only logged, and a non-200 reply gives no callback at all.
     */
    static public void loadAd(String country, String packageName, String appId, String androidId, String gaid,String adapterId,String adapter,String mode,String format,String placementId, String payload, TestListener testListener) {
        // A null or empty payload is sent as the text "null", so the payload segment is never empty.
        if (payload == null || payload.equals("")) {
            payload = "null";
        }
        Log.d(TAG, "load("+country+","+packageName+","+appId+","+androidId+","+gaid+","+adapterId+","+adapter+","+mode+","+format+","+placementId+","+payload+")");
        String param = Base64URLEncode(country)+"/"+Base64URLEncode(packageName)+"/"+Base64URLEncode(appId)+"/"+Base64URLEncode(androidId)+"/"+Base64URLEncode(gaid)+
                "/"+Base64URLEncode(adapterId)+"/"+Base64URLEncode(adapter)+"/"+Base64URLEncode(mode)+"/"+Base64URLEncode(format)+"/"+Base64URLEncode(placementId);
        param+="/"+Base64URLEncode(payload);
        final String url = mBaseUrl+"/apis/v1/load/"+param;
        new Thread() {
            public void run() {
                String ret = get(url, 15*1000);
                if (ret != null) {
                    try {
                        JSONObject json = new JSONObject(ret);
                        if (!json.isNull("code")) {
                            if (json.getInt("code") == 0) {
                                if (testListener != null && !json.getBoolean("timeout")) {
                                    testListener.onResult(json.getBoolean("success"), json.getString("error_code"), json.getString("error_message"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "get ret to json error:"+e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * Sends six segments in argument order, and the reply is never read.
     */
    static public void event(String network, String placementId, String format, String mode, String event,String adappid) {
        Log.d(TAG, "event("+network+","+placementId+","+format+","+mode+","+event+","+adappid+")");
        final String param = Base64URLEncode(network)+"/"+Base64URLEncode(placementId)+"/"+Base64URLEncode(format)+"/"+Base64URLEncode(mode)+"/"+Base64URLEncode(event)+"/"+
                Base64URLEncode(adappid);
        final String url = mBaseUrl+"/apis/v1/event/"+param;
        new Thread() {
            public void run() {
                get(url, 15*1000);
            }
        }.start();
    }

    /**
     * Returns the body only for status 200, with its lines joined without separators. Any other
     * status or an IOException yields null. Only the connect timeout is set.
     */
    private static String get(String url, int timeOut) {
        String result = null;
        try {
            URL realUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setConnectTimeout(timeOut);
            if (conn.getResponseCode() == 200) {
                result = "";
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String lines;
                while ((lines = reader.readLine()) != null) {
                    result += lines;
                }
                reader.close();
                return result;
            }
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.d(TAG, "UnsupportedEncodingException:"+e.getMessage());
        } catch(IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException:"+e.getMessage());
        }
        return null;
    }

}
