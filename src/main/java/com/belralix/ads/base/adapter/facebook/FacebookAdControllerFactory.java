/*
 * Picks the Facebook controller class for an ad format string: "INTERSTITIAL" gives an
 * interstitial controller and "REWARDED_VIDEO" a rewarded-video one, each built with the same
 * adapter ID, activity and listener.
 */
package com.belralix.ads.base.adapter.facebook;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

abstract public class FacebookAdControllerFactory {
    public abstract AdapterController make(String adapterId, String format, Activity activity, ControllerListener controllerListener);

    public static FacebookAdControllerFactory getDefault() {
        return new FacebookAdControllerFactory() {
            public AdapterController make(String adapterId, String format, Activity activity, ControllerListener controllerListener) {
                if (format.equals("INTERSTITIAL")) {
                    return new FacebookInterstitialAdController(adapterId, activity, controllerListener);
                } else if (format.equals("REWARDED_VIDEO")) {
                    return new FacebookRewardedVideoAdController(adapterId, activity, controllerListener);
                } else {
                    // Any other format, including a different case such as "interstitial", throws
                    // rather than returning null; a null format throws NullPointerException at the
                    // first equals call.
                    throw new IllegalStateException("Ad Format not matched by Facebook controller");
                }
            }
        };
    }
}
