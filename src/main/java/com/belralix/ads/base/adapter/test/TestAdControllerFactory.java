/*
 * Picks a test ad controller for an ad format string and returns it as an AdapterController; every
 * call builds a new controller and passes the caller's identifiers, activity and listener straight
 * through.
 */
package com.belralix.ads.base.adapter.test;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public abstract class TestAdControllerFactory {

    /**
     * Returns a controller for adFormat; the default implementation accepts only the exact strings
     * "INTERSTITIAL" and "REWARDED_VIDEO".
     */
    public abstract AdapterController make(final String packageName, final String appId, final String androidId, final String gaid, final String adapterId, final String adapterName, final String adFormat, final Activity activity, final ControllerListener controllerListener);

    public static TestAdControllerFactory getDefault() {

        return new TestAdControllerFactory() {

            @Override
            public AdapterController make(final String packageName, final String appId, final String androidId, final String gaid, final String adapterId, final String adapterName, final String adFormat, final Activity activity, final ControllerListener controllerListener) {
                // The match is case-sensitive. A null adFormat throws NullPointerException here,
                // and any other value reaches the IllegalStateException below.
                if (adFormat.equals("INTERSTITIAL")) {
                    return new TestInterstitialAdController(packageName, appId, androidId, gaid, adapterId, adapterName, activity, controllerListener);
                } else if (adFormat.equals("REWARDED_VIDEO")) {
                    return new TestRewardedVideoAdController(packageName, appId, androidId, gaid, adapterId, adapterName, activity, controllerListener);
                } else {
                    throw new IllegalStateException("Ad Format not matched by Test controller");
                }
            }
        };
    }
}
