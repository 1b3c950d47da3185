// Stand-in for the AppLovin SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener mDisplayListener;
    private AppLovinAdClickListener mClickListener;
    private final Context mContext;

    AppLovinInterstitialAdDialog(Context context) {
        mContext = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        mDisplayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        mClickListener = listener;
    }

    // The full-screen ad opens over an Activity: a dialog made with any other context shows nothing.
    public void showAndRender(final AppLovinAd ad) {
        if (!(mContext instanceof Activity)) {
            return;
        }
        final AppLovinAdDisplayListener listener = mDisplayListener;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.adDisplayed(ad);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.adHidden(ad);
            }
        });
    }
}
