/*
 * Builds an AppLovin bidding-kit bidder for one auction from the app's package name and a bid
 * token.
 */
package com.belralix.ads.rtb.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.applovin.AppLovinBidder;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.AppLovinAdFormat;

public class ApplovinAdapter {
    @Nullable
    public static Bidder createAuctionBidder(String adType, String bidToken, Context context) {
        // Only the exact string "REWARDED_VIDEO" picks rewarded; any other value becomes
        // INTERSTITIAL, and a null adType throws.
        AppLovinAdFormat adFormat = adType.equals("REWARDED_VIDEO") ?
                AppLovinAdFormat.REWARDED_VIDEO : AppLovinAdFormat.INTERSTITIAL;
        return new AppLovinBidder.Builder(context.getPackageName(),
                "Android", adFormat, bidToken).build();
    }
}
