/*
 * Chooses the Tapjoy controller for an ad format string. getDefault returns a factory whose make
 * builds an interstitial controller for "INTERSTITIAL" and a rewarded video controller for
 * "REWARDED_VIDEO", and throws IllegalStateException for anything else.
 */
package com.belralix.ads.base.adapter.tapjoy;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public abstract class TapjoyAdControllerFactory {
    public abstract AdapterController make(String adapterId, String adFormat, Activity activity, ControllerListener listener);

    public static TapjoyAdControllerFactory getDefault() {
        return new TapjoyAdControllerFactory() {
            @Override
            public AdapterController make(String adapterId, String adFormat, Activity activity, ControllerListener listener) {
                // adFormat must be non-null because equals is called on it. Matching is exact and
                // case-sensitive, so "interstitial" would throw.
                if (adFormat.equals("INTERSTITIAL")) {
                    return new TapjoyInterstitialAdController(adapterId, activity, listener);
                }
                else if(adFormat.equals("REWARDED_VIDEO")) {
                    return new TapjoyRewardedVideoAdController(adapterId, activity, listener);
                }
                else {
                    throw new IllegalStateException("Ad Format not matched by Tapjoy controller");
                }
            }
        };
    }
}
