// Stand-in for Facebook Audience Network (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.ads;

import android.content.Context;

public class BidderTokenProvider {
    /**
     * Always returns one fixed token in this stub, unlike Audience Network, which generates one.
     */
    public static String getBidderToken(Context context) {
        return "facebook-bidder-token";
    }
}
