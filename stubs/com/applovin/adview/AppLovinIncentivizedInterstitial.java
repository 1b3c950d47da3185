// Stand-in for the AppLovin SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    // The video always plays to the end, so the reward is verified and fullyWatched is true. The
    // full-screen ad opens over an Activity: from any other context nothing is displayed.
    public void show(final AppLovinAd ad, Context context,
                     final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        if (!(context instanceof Activity)) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayListener.adDisplayed(ad);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                playbackListener.videoPlaybackBegan(ad);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                playbackListener.videoPlaybackEnded(ad, 100, true);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                rewardListener.userRewardVerified(ad, new HashMap<String, String>());
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayListener.adHidden(ad);
            }
        });
    }
}
