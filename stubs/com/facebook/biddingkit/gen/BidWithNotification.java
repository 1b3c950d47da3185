// Stand-in for the Facebook Bidding Kit (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.biddingkit.gen;

import android.util.Log;

/**
 * A bid from one bidder: its entry name, price in CPM cents, placement id and payload. Each bid
 * gets its own number, so no two bids print the same.
 */
public class BidWithNotification implements Bid {
    private static final String TAG = "BiddingKit";
    private static int sCount;

    private final int mNumber;
    private final String mBidderName;
    private final double mPrice;
    private final String mPlacementId;
    private final String mPayload;

    public BidWithNotification(String bidderName, double price, String placementId, String payload) {
        mNumber = ++sCount;
        mBidderName = bidderName;
        mPrice = price;
        mPlacementId = placementId;
        mPayload = payload;
    }

    public String getBidderName() {
        return mBidderName;
    }

    public double getPrice() {
        return mPrice;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    @Override
    public String getPayload() {
        return mPayload;
    }

    /**
     * Only logs in this stub, whereas Bidding Kit sends win and loss notices to the bidder's
     * server.
     */
    public void notifyWin() {
        Log.d(TAG, "notifyWin " + this);
    }

    public void notifyLoss() {
        Log.d(TAG, "notifyLoss " + this);
    }

    @Override
    public String toString() {
        return "bid#" + mNumber + " " + mBidderName + " price:" + mPrice + " placementId:" + mPlacementId;
    }
}
