/*
 * Builds Unity Ads controllers and routes Unity Ads events to them. getDefault first registers one
 * process-wide UnityAds listener, guarded by a static flag, and each call to make adds the new
 * controller to a static list. Every event the SDK delivers is forwarded to every controller in
 * that list, in the order the controllers were made. Each controller ignores events for placements
 * other than its own.
 */
package com.belralix.ads.base.adapter.unity;

import android.app.Activity;
import android.util.Log;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

public abstract class UnityAdControllerFactory {

    private static final String TAG = "SPXBase UnityFactory";

    /**
     * Because the flag is static, the listener is added to UnityAds at most once per process,
     * however many factories getDefault returns.
     */
    private static boolean mSetListener = false;
    /**
     * Holds every controller built by make; the forwarding loops below walk it by index in
     * insertion order.
     */
    private static List<IUnityAdsListener> mListenerList = new ArrayList<>();

    /**
     * The method is synchronized together with the flag check, so two threads calling getDefault
     * at once cannot register two listeners, which would deliver each event twice to every
     * controller.
     */
    private static synchronized void setListener() {
        if (!mSetListener) {
            mSetListener = true;
            UnityAds.addListener(new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(final String placementId) {
                    Log.d(TAG, "UnityAdControllerFactory onUnityAdsReady:" + placementId);
                    // The placement id is forwarded unfiltered; each controller compares it with
                    // its own placement.
                    for (int i = 0; i < mListenerList.size(); i++) {
                        mListenerList.get(i).onUnityAdsReady(placementId);
                    }
                }

                @Override
                public void onUnityAdsStart(final String placementId) {
                    Log.d(TAG, "UnityAdControllerFactory onUnityAdsReady:" + placementId);
                    for (int i = 0; i < mListenerList.size(); i++) {
                        mListenerList.get(i).onUnityAdsStart(placementId);
                    }
                }

                @Override
                public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState finishState) {
                    Log.d(TAG, "UnityAdControllerFactory onUnityAdsReady:" + placementId + "/" + finishState);
                    for (int i = 0; i < mListenerList.size(); i++) {
                        mListenerList.get(i).onUnityAdsFinish(placementId, finishState);
                    }
                }

                // SDK errors carry no placement id, so they go to all controllers alike.
                @Override
                public void onUnityAdsError(final UnityAds.UnityAdsError unityAdsError, final String errorMessage) {
                    Log.d(TAG, "UnityAdControllerFactory onUnityAdsReady:" + unityAdsError + "/" + errorMessage);
                    for (int i = 0; i < mListenerList.size(); i++) {
                        mListenerList.get(i).onUnityAdsError(unityAdsError, errorMessage);
                    }
                }
            });
        }
    }

    public abstract AdapterController make(final String adapterId, final String adFormat, final Activity activity, final ControllerListener controllerListener);

    /**
     * Registration happens here, before any controller exists, so a controller receives every
     * event that arrives after it is made.
     */
    public static UnityAdControllerFactory getDefault() {
        setListener();
        return new UnityAdControllerFactory() {

            @Override
            public AdapterController make(final String adapterId, final String adFormat, final Activity activity, final ControllerListener controllerListener) {
                if (adFormat.equals("INTERSTITIAL")) {
                    UnityInterstitialAdController unityAdController = new UnityInterstitialAdController(adapterId, activity, controllerListener);
                    // Adding the controller to the list is what lets it receive onUnityAdsReady
                    // and later events; a controller built directly with its constructor gets
                    // none.
                    mListenerList.add(unityAdController);
                    return unityAdController;
                } else if (adFormat.equals("REWARDED_VIDEO")) {
                    UnityRewardedVideoAdController unityAdController = new UnityRewardedVideoAdController(adapterId, activity, controllerListener);
                    mListenerList.add(unityAdController);
                    return unityAdController;
                } else {
                    throw new IllegalStateException("Ad Format not matched by Unity controller");
                }
            }
        };
    }
}
