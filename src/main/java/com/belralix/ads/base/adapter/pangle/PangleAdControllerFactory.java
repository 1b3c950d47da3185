/*
 * Chooses the Pangle controller for an ad format string. getDefault returns a factory whose make
 * gives a rewarded video controller for "REWARDED_VIDEO" and null for "INTERSTITIAL", and throws
 * IllegalStateException for any other value.
 */
package com.belralix.ads.base.adapter.pangle;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public abstract class PangleAdControllerFactory {
    public abstract AdapterController make(String adapterId, String adFormat, Activity activity, ControllerListener listener);

    public static PangleAdControllerFactory getDefault() {
        return new PangleAdControllerFactory() {
            @Override
            public AdapterController make(String adapterId, String adFormat, Activity activity, ControllerListener listener) {
                // adFormat must be non-null, since equals is called on it. Matching is exact and
                // case-sensitive, and callers must handle the null result for interstitials.
                if (adFormat.equals("INTERSTITIAL")) {
                    return null;
                }
                else if (adFormat.equals("REWARDED_VIDEO")) {
                    return new PangleRewardedVideoAdController(adapterId, activity, listener);
                }
                else {
                    throw new IllegalStateException("Ad Format not matched by Pangle controller");
                }
            }
        };
    }
}
