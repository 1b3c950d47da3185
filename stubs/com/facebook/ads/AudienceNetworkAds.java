// Stand-in for Facebook Audience Network (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean sInitialized;

    /**
     * Marks initialization done at once in this stub, where Audience Network finishes it
     * asynchronously.
     */
    public static void initialize(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized(Context context) {
        return sInitialized;
    }
}
