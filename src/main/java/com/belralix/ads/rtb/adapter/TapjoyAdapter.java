/*
 * Builds a Tapjoy bidding-kit bidder for an auction from an SDK key, a placement name and a
 * request token.
 */
package com.belralix.ads.rtb.adapter;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.TapjoyAdFormat;
import com.facebook.biddingkit.tapjoy.TapjoyBidder;
import com.belralix.ads.base.SphinxAdsBase;

public class TapjoyAdapter {
    @Nullable
    public static Bidder createAuctionBidder(
            String adType, String sdkKey, String placementName, String requestToken) {
        // Only "REWARDED_VIDEO" selects rewarded; anything else becomes INTERSTITIAL.
        TapjoyAdFormat bidFormat = adType.equals("REWARDED_VIDEO") ?
                TapjoyAdFormat.REWARDED_VIDEO : TapjoyAdFormat.INTERSTITIAL;
        // Test mode is read from the ads base singleton once, when the bidder is built.
        return new TapjoyBidder.Builder(sdkKey, placementName, bidFormat, requestToken)
                .setTestMode(SphinxAdsBase.getInstance().debugEnabled())
                .build();
    }
}
