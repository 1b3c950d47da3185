// Stand-in for the Facebook Bidding Kit (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.biddingkit.bidders;

/**
 * A bidder answers through the callback on the main looper: with a bid when it was built with a
 * token, else with a failure.
 */
public interface Bidder {
    void retrieveBidWithNotificationCompleted(BidResponseCallback callback);
}
