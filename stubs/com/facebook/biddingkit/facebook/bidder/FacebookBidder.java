// Stand-in for the Facebook Bidding Kit (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.biddingkit.facebook.bidder;

import android.os.Handler;
import android.os.Looper;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

/**
 * Bids a fixed 300 CPM cents as "FACEBOOK_BIDDER" when built with a bidder token. The payload is
 * the placement id, which the Audience Network ad loads through withBid.
 */
public class FacebookBidder implements BidderWithNotifier {
    private static final String BIDDER_NAME = "FACEBOOK_BIDDER";
    private static final double PRICE_CENTS = 300.0;

    private final String mPlacementId;
    private final String mBidToken;

    private FacebookBidder(Builder builder) {
        mPlacementId = builder.mPlacementId;
        mBidToken = builder.mBidToken;
    }

    @Override
    public void retrieveBidWithNotificationCompleted(final BidResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mBidToken == null || mBidToken.isEmpty()) {
                    callback.handleBidResponseFailure("Facebook bidder has no bidder token");
                } else {
                    callback.handleBidResponse(
                            new BidWithNotification(BIDDER_NAME, PRICE_CENTS, mPlacementId, mPlacementId));
                }
            }
        });
    }

    /**
     * The app id, format and test mode do not change the stand-in's bid.
     */
    public static class Builder {
        private final String mPlacementId;
        private final String mBidToken;

        public Builder(String appId, String placementId, FacebookAdBidFormat adBidFormat, String bidToken) {
            mPlacementId = placementId;
            mBidToken = bidToken;
        }

        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public Bidder build() {
            return new FacebookBidder(this);
        }

        public BidderWithNotifier buildWithNotifier() {
            return new FacebookBidder(this);
        }
    }
}
