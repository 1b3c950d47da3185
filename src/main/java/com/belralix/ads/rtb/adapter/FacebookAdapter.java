/*
 * Builds Facebook bidding-kit bidders in two forms: a plain one for auctions and one with a
 * notifier for standalone bidding. Both map the ad type the same way and take test mode from the
 * ads base's debug flag.
 */
package com.belralix.ads.rtb.adapter;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.belralix.ads.base.SphinxAdsBase;

public class FacebookAdapter {
    @Nullable
    public static Bidder createAuctionBidder(
            String adType, String appId, String placementId, String bidToken) {
        // Only "REWARDED_VIDEO" maps to rewarded; every other value, including unknown ones,
        // becomes INTERSTITIAL.
        FacebookAdBidFormat bidFormat = adType.equals("REWARDED_VIDEO") ?
                FacebookAdBidFormat.REWARDED_VIDEO : FacebookAdBidFormat.INTERSTITIAL;
        return new FacebookBidder.Builder(
                appId, placementId, bidFormat, bidToken)
                .setTestMode(SphinxAdsBase.getInstance().debugEnabled())
                .build();
    }

    @Nullable
    public static BidderWithNotifier createStandaloneBidder(
            String adType, String appId, String placementId, String bidToken) {
        FacebookAdBidFormat bidFormat = adType.equals("REWARDED_VIDEO") ?
                FacebookAdBidFormat.REWARDED_VIDEO : FacebookAdBidFormat.INTERSTITIAL;
        // Matches the auction bidder except that buildWithNotifier returns the notifier-capable
        // type instead of a plain Bidder.
        return new FacebookBidder.Builder(appId, placementId, bidFormat, bidToken)
                .setTestMode(SphinxAdsBase.getInstance().debugEnabled())
                .buildWithNotifier();
    }
}
