/*
 * Builds IronSource demand-only controllers and wires them to the SDK's process-wide callbacks.
 * The first getDefault call registers one interstitial listener and one rewarded-video listener
 * with IronSource. Every controller made afterwards is appended to a static list for its format,
 * and each SDK callback is passed to every controller in that list, which then decides by
 * placement ID whether the callback applies to it. All factory instances share the lists and the
 * registration flag, so controllers from different factories receive the same callbacks.
 */
package com.belralix.ads.base.adapter.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

import java.util.ArrayList;
import java.util.List;

abstract public class IronSourceAdControllerFactory {
    public abstract AdapterController make(String adapterId, String format, Activity activity, ControllerListener controllerListener);

    /**
     * A static guard, so the SDK listeners are registered once per class loading however many
     * times getDefault is called.
     */
    private static boolean mSetListener;
    /**
     * Filled by make; no method here removes entries, so each controller made keeps receiving
     * interstitial callbacks.
     */
    private static List<ISDemandOnlyInterstitialListener> mInterstitialListenerList = new ArrayList<>();
    private static List<ISDemandOnlyRewardedVideoListener> mRewardedVideoListenerList = new ArrayList<>();

    public static IronSourceAdControllerFactory getDefault() {
        // Runs on every getDefault so that the SDK listeners exist before any controller can load;
        // the guard inside turns repeat calls into no-ops.
        setListener();

        return new IronSourceAdControllerFactory() {
            public AdapterController make(String adapterId, String format, Activity activity, ControllerListener controllerListener) {
                // The controller is added to the fan-out list before it is returned, so it is
                // subscribed before the caller can start a load on it.
                if (format.equals("INTERSTITIAL")) {
                    IronSourceInterstitialAdController newController = new IronSourceInterstitialAdController(adapterId, activity, controllerListener);
                    mInterstitialListenerList.add(newController);
                    return newController;
                } else if (format.equals("REWARDED_VIDEO")) {
                    IronSourceRewardedVideoAdController newController = new IronSourceRewardedVideoAdController(adapterId, activity, controllerListener);
                    // Rewarded-video controllers go to their own list, so they never see
                    // interstitial callbacks, and interstitial controllers never see rewarded
                    // ones.
                    mRewardedVideoListenerList.add(newController);
                    return newController;
                } else {
                    // An unknown format throws before anything is added to either list.
                    throw new IllegalStateException("Ad Format not matched by IronSource controller");
                }
            }
        };
    }

    // IronSource holds one global listener per format; it fans every callback out to all controllers
    private static synchronized void setListener () {
        // The method is synchronized so that two threads calling getDefault at once cannot both
        // see the flag as false and register twice.
        if (!mSetListener) {
            mSetListener = true;

            // Each rewarded callback loops over the list by index, re-reading its size on every
            // pass, and hands the raw placement ID to every controller; filtering is left to the
            // controllers.
            IronSource.setISDemandOnlyRewardedVideoListener(new ISDemandOnlyRewardedVideoListener() {
                @Override
                public void onRewardedVideoAdLoadSuccess(String placementId) {
                    for (int i = 0; i < mRewardedVideoListenerList.size(); i ++) {
                        mRewardedVideoListenerList.get(i).onRewardedVideoAdLoadSuccess(placementId);
                    }
                }

                @Override
                public void onRewardedVideoAdLoadFailed(String placementId, IronSourceError error) {
                    for (int i = 0; i < mRewardedVideoListenerList.size(); i ++) {
                        mRewardedVideoListenerList.get(i).onRewardedVideoAdLoadFailed(placementId, error);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened(String placementId) {
                    for (int i = 0; i < mRewardedVideoListenerList.size(); i ++) {
                        mRewardedVideoListenerList.get(i).onRewardedVideoAdOpened(placementId);
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(String placementId) {
                    for (int i = 0; i < mRewardedVideoListenerList.size(); i ++) {
                        mRewardedVideoListenerList.get(i).onRewardedVideoAdClosed(placementId);
                    }
                }

                @Override
                public void onRewardedVideoAdShowFailed(String placementId, IronSourceError error) {
                    for (int i = 0; i < mRewardedVideoListenerList.size(); i ++) {
                        mRewardedVideoListenerList.get(i).onRewardedVideoAdShowFailed(placementId, error);
                    }
                }

                @Override
                public void onRewardedVideoAdClicked(String placementId) {
                    for (int i = 0; i < mRewardedVideoListenerList.size(); i ++) {
                        mRewardedVideoListenerList.get(i).onRewardedVideoAdClicked(placementId);
                    }
                }

                @Override
                public void onRewardedVideoAdRewarded(String placementId) {
                    for (int i = 0; i < mRewardedVideoListenerList.size(); i ++) {
                        mRewardedVideoListenerList.get(i).onRewardedVideoAdRewarded(placementId);
                    }
                }
            });

            // Interstitial callbacks are fanned out the same way: with three interstitial
            // controllers, one onInterstitialAdReady call makes three calls, and only a controller
            // whose stored placement ID matches acts on it.
            IronSource.setISDemandOnlyInterstitialListener(new ISDemandOnlyInterstitialListener() {
                @Override
                public void onInterstitialAdReady(String placementId) {
                    for (int i = 0; i < mInterstitialListenerList.size(); i ++) {
                        mInterstitialListenerList.get(i).onInterstitialAdReady(placementId);
                    }
                }

                @Override
                public void onInterstitialAdLoadFailed(String placementId, IronSourceError error) {
                    for (int i = 0; i < mInterstitialListenerList.size(); i ++) {
                        mInterstitialListenerList.get(i).onInterstitialAdLoadFailed(placementId, error);
                    }
                }

                @Override
                public void onInterstitialAdOpened(String placementId) {
                    for (int i = 0; i < mInterstitialListenerList.size(); i ++) {
                        mInterstitialListenerList.get(i).onInterstitialAdOpened(placementId);
                    }
                }

                @Override
                public void onInterstitialAdClosed(String placementId) {
                    for (int i = 0; i < mInterstitialListenerList.size(); i ++) {
                        mInterstitialListenerList.get(i).onInterstitialAdClosed(placementId);
                    }
                }

                @Override
                public void onInterstitialAdShowFailed(String placementId, IronSourceError error) {
                    // Show failures are forwarded like load failures, with the same
                    // IronSourceError object passed to each controller in turn.
                    for (int i = 0; i < mInterstitialListenerList.size(); i ++) {
                        mInterstitialListenerList.get(i).onInterstitialAdShowFailed(placementId, error);
                    }
                }

                @Override
                public void onInterstitialAdClicked(String placementId) {
                    for (int i = 0; i < mInterstitialListenerList.size(); i ++) {
                        mInterstitialListenerList.get(i).onInterstitialAdClicked(placementId);
                    }
                }
            });


        }
    }

}
