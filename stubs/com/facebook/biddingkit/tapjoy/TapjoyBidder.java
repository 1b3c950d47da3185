// Stand-in for the Facebook Bidding Kit (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.biddingkit.tapjoy;

import android.os.Handler;
import android.os.Looper;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.TapjoyAdFormat;

import org.json.JSONObject;

/**
 * Bids a fixed 100 CPM cents as "TAPJOY_BIDDER" when built with a request token. The bid's
 * placement id is the placement name, and its payload is {"id":placement name,"ext_data":request
 * token}.
 */
public class TapjoyBidder implements Bidder {
    private static final String BIDDER_NAME = "TAPJOY_BIDDER";
    private static final double PRICE_CENTS = 100.0;

    private final String mPlacementName;
    private final String mRequestToken;

    private TapjoyBidder(Builder builder) {
        mPlacementName = builder.mPlacementName;
        mRequestToken = builder.mRequestToken;
    }

    @Override
    public void retrieveBidWithNotificationCompleted(final BidResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mRequestToken == null || mRequestToken.isEmpty()) {
                    callback.handleBidResponseFailure("Tapjoy bidder has no request token");
                } else {
                    String payload = "{\"id\":" + JSONObject.quote(mPlacementName)
                            + ",\"ext_data\":" + JSONObject.quote(mRequestToken) + "}";
                    callback.handleBidResponse(
                            new BidWithNotification(BIDDER_NAME, PRICE_CENTS, mPlacementName, payload));
                }
            }
        });
    }

    /**
     * The SDK key, format and test mode do not change the stand-in's bid.
     */
    public static class Builder {
        private final String mPlacementName;
        private final String mRequestToken;

        public Builder(String sdkKey, String placementName, TapjoyAdFormat adFormat, String requestToken) {
            mPlacementName = placementName;
            mRequestToken = requestToken;
        }

        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public Bidder build() {
            return new TapjoyBidder(this);
        }
    }
}
