/*
 * Chooses the Vungle controller for an ad format: getDefault returns a factory whose make builds
 * an interstitial or rewarded video controller from the same id, activity and listener.
 */
package com.belralix.ads.base.adapter.vungle;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public abstract class VungleAdControllerFactory {

    public static VungleAdControllerFactory getDefault(){
        return new VungleAdControllerFactory() {
            @Override
            public AdapterController make(String adapterId, String adFormat, Activity activity, ControllerListener controllerListener) {
                // Uses an exact, case-sensitive match; any other format throws
                // IllegalStateException, and a null format throws NullPointerException from
                // equals.
                if(adFormat.equals("INTERSTITIAL")) {
                    return new VungleInterstitialAdController(adapterId, activity, controllerListener);
                } else if(adFormat.equals("REWARDED_VIDEO")) {
                    return new VungleRewardedVideoAdController(adapterId, activity, controllerListener);
                } else {
                    throw new IllegalStateException("Ad Format not matched by Vungle controller");
                }
            }
        };
    }

    public abstract AdapterController make(String adapterId, String adFormat, Activity activity, ControllerListener controllerListener);
}
