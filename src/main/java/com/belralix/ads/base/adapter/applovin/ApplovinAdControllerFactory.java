/*
 * Chooses the AppLovin controller for an ad format string. getDefault returns an anonymous factory
 * whose make builds an interstitial or a rewarded-video controller, passing the adapter id,
 * activity and listener through unchanged.
 */
package com.belralix.ads.base.adapter.applovin;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public abstract class ApplovinAdControllerFactory {
    /**
     * Each call returns a new factory instance, and that instance holds no state.
     */
    public static ApplovinAdControllerFactory getDefault() {
        return new ApplovinAdControllerFactory() {
            @Override
            public AdapterController make(String adapterId, String adFormat,
                                          Activity activity,
                                          ControllerListener
                                                  controllerListener) {
                // Matching is exact and case-sensitive. A null adFormat throws
                // NullPointerException here, and any other string, such as "BANNER", falls through
                // to the IllegalStateException.
                if (adFormat.equals("INTERSTITIAL")) {
                    return new ApplovinInterstitialAdController(adapterId,
                            activity, controllerListener);
                } else if (adFormat.equals("REWARDED_VIDEO")) {
                    return new ApplovinRewardedVideoAdController(adapterId,
                            activity, controllerListener);
                }
                throw new IllegalStateException("Ad Format not matched by " +
                        "Applovin controller");
            }
        };
    }

    public abstract AdapterController make(String adapterId, String adFormat,
                                  Activity activity,
                                  ControllerListener
                                          controllerListener);
}
