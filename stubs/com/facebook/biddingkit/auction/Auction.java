// Stand-in for the Facebook Bidding Kit (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.biddingkit.auction;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Asks every bidder for a bid, then reports on the main looper a waterfall of the given entries
 * and the bids, highest CPM first. On equal CPM the given entries stay ahead of the bids.
 */
public class Auction {
    private static final String TAG = "BiddingKit";

    private final List<Bidder> mBidders;
    private final List<BidWithNotification> mBids = new ArrayList<>();
    private int mPending;

    private Auction(List<Bidder> bidders) {
        mBidders = bidders;
    }

    public void startAuction(final Waterfall waterfall, final AuctionListener listener) {
        mBids.clear();
        mPending = mBidders.size();
        if (mPending == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAuctionCompleted(result(waterfall));
                }
            });
            return;
        }
        for (Bidder bidder : mBidders) {
            bidder.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
                @Override
                public void handleBidResponse(BidWithNotification bid) {
                    mBids.add(bid);
                    bidderDone(waterfall, listener);
                }

                @Override
                public void handleBidResponseFailure(String errorMessage) {
                    Log.d(TAG, "no bid: " + errorMessage);
                    bidderDone(waterfall, listener);
                }
            });
        }
    }

    /**
     * Reports a win on the winner's bid and a loss on every other bid of this auction.
     */
    public void notifyDisplayWinner(WaterfallEntry winner) {
        for (BidWithNotification bid : mBids) {
            if (bid == winner.getBid()) {
                bid.notifyWin();
            } else {
                bid.notifyLoss();
            }
        }
    }

    private void bidderDone(Waterfall waterfall, AuctionListener listener) {
        mPending--;
        if (mPending == 0) {
            listener.onAuctionCompleted(result(waterfall));
        }
    }

    private Waterfall result(Waterfall waterfall) {
        final List<WaterfallEntry> entries = new ArrayList<>();
        for (WaterfallEntry entry : waterfall.entries()) {
            entries.add(entry);
        }
        for (BidWithNotification bid : mBids) {
            entries.add(new BidEntry(bid));
        }
        Collections.sort(entries, new Comparator<WaterfallEntry>() {
            @Override
            public int compare(WaterfallEntry a, WaterfallEntry b) {
                return Double.compare(b.getCPMCents(), a.getCPMCents());
            }
        });
        return new Waterfall() {
            @Override
            public Iterable<WaterfallEntry> entries() {
                return entries;
            }
        };
    }

    private static class BidEntry implements WaterfallEntry {
        private final BidWithNotification mBid;

        BidEntry(BidWithNotification bid) {
            mBid = bid;
        }

        @Override
        public Bid getBid() {
            return mBid;
        }

        @Override
        public double getCPMCents() {
            return mBid.getPrice();
        }

        @Override
        public String getEntryName() {
            return mBid.getBidderName();
        }
    }

    public static class Builder {
        private final List<Bidder> mBidders = new ArrayList<>();

        public Builder addBidder(Bidder bidder) {
            mBidders.add(bidder);
            return this;
        }

        public Auction build() {
            return new Auction(new ArrayList<>(mBidders));
        }
    }
}
