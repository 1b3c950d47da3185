/*
 * Holds one waterfall entry: an optional bid, its CPM value and a bidder name, exposed through the
 * WaterfallEntry interface. It is also Comparable, so a list of entries sorts with the highest CPM
 * first.
 */
package com.belralix.ads.rtb.impl;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

public class WaterfallEntryImpl implements WaterfallEntry, Comparable<WaterfallEntryImpl> {
  @Nullable private Bid mBid;
  /**
   * Returned as-is by getCPMCents and used by compareTo, so this value alone decides sort order.
   */
  private double mCpm;
  private String mBidderName;

  public WaterfallEntryImpl(@Nullable Bid bid, double cpm, String bidderName) {
    mBid = bid;
    mCpm = cpm;
    mBidderName = bidderName;
  }

  @Override
  @Nullable
  public Bid getBid() {
    return mBid;
  }

  @Override
  public double getCPMCents() {
    return mCpm;
  }

  @Override
  public String getEntryName() {
    return mBidderName;
  }

  @Override
  public int compareTo(WaterfallEntryImpl waterfallEntry) {
    // Orders entries by descending CPM, so after sorting the highest-CPM entry comes first. Equal
    // CPMs compare as equal.
    return Double.compare(waterfallEntry.getCPMCents(), this.getCPMCents());
  }

  @Override
  public String toString() {
    return "bid:" + mBid + " cpm:" + mCpm + " bidderName:" + mBidderName;
  }
}
