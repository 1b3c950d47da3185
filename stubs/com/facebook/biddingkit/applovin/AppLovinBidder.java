// Stand-in for the Facebook Bidding Kit (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.biddingkit.applovin;

import android.os.Handler;
import android.os.Looper;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.AppLovinAdFormat;
import com.facebook.biddingkit.gen.BidWithNotification;

/**
 * Bids a fixed 200 CPM cents as "APPLOVIN_BIDDER" when built with a non-empty bid token. The token
 * is both the bid's placement id and its payload, the token AppLovin loads the ad for.
 */
public class AppLovinBidder implements Bidder {
    private static final String BIDDER_NAME = "APPLOVIN_BIDDER";
    private static final double PRICE_CENTS = 200.0;

    private final String mBidToken;

    private AppLovinBidder(Builder builder) {
        mBidToken = builder.mBidToken;
    }

    @Override
    public void retrieveBidWithNotificationCompleted(final BidResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mBidToken == null || mBidToken.isEmpty()) {
                    callback.handleBidResponseFailure("AppLovin bidder has no bid token");
                } else {
                    callback.handleBidResponse(
                            new BidWithNotification(BIDDER_NAME, PRICE_CENTS, mBidToken, mBidToken));
                }
            }
        });
    }

    /**
     * The package name, platform and format do not change the stand-in's bid.
     */
    public static class Builder {
        private final String mBidToken;

        public Builder(String packageName, String platform, AppLovinAdFormat adFormat, String bidToken) {
            mBidToken = bidToken;
        }

        public Bidder build() {
            return new AppLovinBidder(this);
        }
    }
}
