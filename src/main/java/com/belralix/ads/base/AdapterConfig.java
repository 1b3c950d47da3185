/*
 * Collects the ad networks to start and each one's SDK key as a name-to-key map, which
 * AdapterBuilder.init iterates. For each recognized name, addAdapter looks up a token in
 * BaseConfig and adds the entry only if that token exists. Other names are added with an empty
 * key.
 */
package com.belralix.ads.base;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AdapterConfig {
    private static final String TAG = "SPXBase "+AdapterConfig.class.getSimpleName();
    private Activity mActivity;
    private Map<String, String> mAdapters;

    public AdapterConfig(Activity activity) {
        mActivity = activity;
        mAdapters = new HashMap<>();
    }

    /**
     * Recognized names with no token are left out, so AdapterBuilder never starts them. Adding a
     * name again replaces its earlier key.
     */
    public void addAdapter(String adapterName) {
        //Key를 읽어서 추가 한다.
        if(adapterName.equals("ironsource")) {
            String value = BaseConfig.getToken("sphinx.ads.sdk.key.ironsource");
            if(value != null) {
                Log.d(TAG, "addAdapter:"+adapterName+"/"+value);
                mAdapters.put(adapterName, value);
            }
            return;
        }
        if(adapterName.equals("Unity_Ads")) {
            String value = BaseConfig.getToken("sphinx.ads.sdk.key.unity");
            if(value != null) {
                Log.d(TAG, "addAdapter:"+adapterName+"/"+value);
                mAdapters.put(adapterName, value);
            }
            return;
        }
        if(adapterName.equals("Vungle")) {
            String value = BaseConfig.getToken("sphinx.ads.sdk.key.vungle");
            if(value != null) {
                Log.d(TAG, "addAdapter:"+adapterName+"/"+value);
                mAdapters.put(adapterName, value);
            }
            return;
        }
        if(adapterName.equals("TapJoy")) {
            String value = BaseConfig.getToken("sphinx.ads.sdk.key.tapjoy");
            if(value != null) {
                Log.d(TAG, "addAdapter:"+adapterName+"/"+value);
                mAdapters.put(adapterName, value);
            }
            return;
        }
        // For facebook and applovin the token is only checked for presence. The stored key is
        // empty, and AdapterBuilder's setup for both ignores it.
        if(adapterName.equals("facebook")) {
            String value = BaseConfig.getToken("sphinx.ads.sdk.key.facebook");
            if(value != null) {
                Log.d(TAG, "addAdapter:"+adapterName+"/"+value);
                mAdapters.put(adapterName, "");
            }
            return;
        }
        if(adapterName.equals("applovin")) {
            String value = BaseConfig.getToken("applovin.sdk.key");
            if(value != null) {
                Log.d(TAG, "addAdapter:"+adapterName+"/"+value);
                mAdapters.put(adapterName, "");
            }
            return;
        }
        if(adapterName.equals("pangle")) {
            String value = BaseConfig.getToken("sphinx.ads.sdk.key.pangle");
            if(value != null) {
                Log.d(TAG, "addAdapter:"+adapterName+"/"+value);
                mAdapters.put(adapterName, value);
            }
            return;
        }
        // Unrecognized names are stored with an empty key. AdapterBuilder.initAdapter has no
        // branch for them, so they start nothing.
        String value = "";
        mAdapters.put(adapterName, value);
    }

    /**
     * Returns the live map rather than a copy, so later addAdapter or clear calls change what a
     * caller holds.
     */
    public Map<String, String> getAdapters(){
        return mAdapters;
    }

    public void clear() {
        mAdapters.clear();
    }

}
