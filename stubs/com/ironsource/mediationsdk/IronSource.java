// Stand-in for the IronSource SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Demand-only mode: one listener per format, called with the instance (placement) id. Loads and
 * shows answer on the main looper. A placement id starting with "nofill" does not fill ("nofill-N"
 * gives error code N); an empty id fails; any other id fills. A shown ad is used up.
 */
public class IronSource {
    private static final int NO_FILL = 509;

    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static ISDemandOnlyInterstitialListener sInterstitialListener;
    private static ISDemandOnlyRewardedVideoListener sRewardedVideoListener;

    // Read and written on the main thread only.
    private static final Set<String> sInterstitialReady = new HashSet<>();
    private static final Set<String> sRewardedVideoReady = new HashSet<>();

    /**
     * Does nothing in this stub, so loads work without it, while IronSource needs this call before
     * any demand-only load.
     */
    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    /**
     * Empty in this stub, like onPause below, while IronSource ties its SDK to the activity's
     * lifecycle through these calls.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        final IronSourceError error = loadError(instanceId);
        post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    sInterstitialReady.add(instanceId);
                    sInterstitialListener.onInterstitialAdReady(instanceId);
                } else {
                    sInterstitialListener.onInterstitialAdLoadFailed(instanceId, error);
                }
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return sInterstitialReady.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        if (!sInterstitialReady.remove(instanceId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    sInterstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(NO_FILL, "No ads to show"));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                sInterstitialListener.onInterstitialAdOpened(instanceId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                sInterstitialListener.onInterstitialAdClosed(instanceId);
            }
        });
    }

    public static void loadISDemandOnlyRewardedVideo(final String instanceId) {
        final IronSourceError error = loadError(instanceId);
        post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    sRewardedVideoReady.add(instanceId);
                    sRewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
                } else {
                    sRewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, error);
                }
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return sRewardedVideoReady.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        if (!sRewardedVideoReady.remove(instanceId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    sRewardedVideoListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(NO_FILL, "No ads to show"));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                sRewardedVideoListener.onRewardedVideoAdOpened(instanceId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                sRewardedVideoListener.onRewardedVideoAdRewarded(instanceId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                sRewardedVideoListener.onRewardedVideoAdClosed(instanceId);
            }
        });
    }

    // null when the instance fills.
    private static IronSourceError loadError(String instanceId) {
        if (instanceId == null || instanceId.isEmpty()) {
            return new IronSourceError(NO_FILL, "Missing instance id");
        }
        if (instanceId.startsWith("nofill")) {
            int code = NO_FILL;
            if (instanceId.startsWith("nofill-")) {
                try {
                    code = Integer.parseInt(instanceId.substring("nofill-".length()));
                } catch (NumberFormatException e) {
                    code = NO_FILL;
                }
            }
            return new IronSourceError(code, "No fill");
        }
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
