// Stand-in for the Vungle SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

/**
 * Every callback is posted to the main looper. Init always succeeds. A placement id starting with
 * "nofill" does not fill ("nofill-N" gives exception code N); an empty id fails; any other id
 * fills. A played ad runs to completion (onAdStart, then onAdEnd with completed true) and is used up.
 */
public class Vungle {
    private static final int NO_FILL = 1;

    private static boolean sInitialized;
    // Read and written on the main thread only.
    private static final Set<String> sLoaded = new HashSet<>();

    public static void init(String appId, Context context, final InitCallback callback) {
        // Ignores the app id and context and never fails, unlike Vungle's init, which contacts its
        // servers.
        post(new Runnable() {
            @Override
            public void run() {
                sInitialized = true;
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        final VungleException error = loadError(placementId);
        post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    sLoaded.add(placementId);
                    callback.onAdLoad(placementId);
                } else {
                    callback.onError(placementId, error);
                }
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return sLoaded.contains(placementId);
    }

    // The callers pass null for the ad settings, so the settings type is left open.
    public static void playAd(final String placementId, Object adConfig, final PlayAdCallback callback) {
        // Shows nothing and ignores adConfig, unlike Vungle, which opens its ad activity. A second
        // play of the same load finds the id already removed and gets onError.
        if (!sLoaded.remove(placementId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(placementId, new VungleException(NO_FILL, "No ad loaded for " + placementId));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdStart(placementId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdEnd(placementId, true, false);
            }
        });
    }

    // null when the placement fills.
    private static VungleException loadError(String placementId) {
        if (placementId == null || placementId.isEmpty()) {
            return new VungleException(NO_FILL, "Missing placement id");
        }
        if (placementId.startsWith("nofill")) {
            int code = NO_FILL;
            if (placementId.startsWith("nofill-")) {
                try {
                    code = Integer.parseInt(placementId.substring("nofill-".length()));
                } catch (NumberFormatException e) {
                    code = NO_FILL;
                }
            }
            return new VungleException(code, "No fill");
        }
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
