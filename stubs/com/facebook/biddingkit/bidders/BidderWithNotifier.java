// Stand-in for the Facebook Bidding Kit (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.biddingkit.bidders;

/**
 * A bidder used on its own, outside an auction; the win or loss is reported on the bid it gives.
 */
public interface BidderWithNotifier extends Bidder {
}
