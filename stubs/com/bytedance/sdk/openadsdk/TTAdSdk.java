// Stand-in for the Pangle SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final String TAG = "TTAdSdk";

    private static final TTAdManager sAdManager = new TTAdManager();

    /**
     * Only logs the app id, name and debug flag in this stub, unlike Pangle, which starts its SDK
     * here.
     */
    public static void init(Context context, TTAdConfig config) {
        Log.d(TAG, "init appId=" + config.mAppId + " appName=" + config.mAppName + " debug=" + config.mDebug);
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
