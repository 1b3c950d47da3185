// Stand-in for the Tapjoy SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    private static final String TAG = "Tapjoy";
    private static final String USER_TOKEN = "tapjoy-user-token";
    private static final String CURRENCY_NAME = "coins";
    private static final int REWARD_AMOUNT = 10;

    private static volatile boolean sConnected;
    private static boolean sDebugEnabled;
    private static Activity sActivity;
    private static int sBalance;

    private Tapjoy() {
    }

    // An empty sdk key fails to connect; any other key connects.
    public static void connect(Context context, final String sdkKey, Hashtable<String, Object> flags,
                               final TJConnectListener listener) {
        // Nothing is sent to Tapjoy's servers; the outcome is only posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sdkKey == null || sdkKey.isEmpty()) {
                    listener.onConnectFailure();
                    return;
                }
                sConnected = true;
                listener.onConnectSuccess();
            }
        });
    }

    public static boolean isConnected() {
        return sConnected;
    }

    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static void onActivityStart(Activity activity) {
        Log.d(TAG, "onActivityStart " + activity);
    }

    public static void onActivityStop(Activity activity) {
        Log.d(TAG, "onActivityStop " + activity);
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static String getUserToken() {
        // The same constant for every user and session, unlike Tapjoy's token.
        return USER_TOKEN;
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        // Reports a local counter instead of asking Tapjoy's server. It starts at 0 and grows only
        // by 10 per completed show.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, sBalance);
            }
        });
    }

    // Called on the main looper when a shown placement completes.
    static void addToBalance() {
        sBalance += REWARD_AMOUNT;
    }
}
