/*
 * Keeps its entries sorted by placing each one where it belongs as it is inserted, so entries()
 * returns them in order without any sort.
 */
package com.belralix.ads.rtb.impl;

import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Waterfall of entries kept highest CPM first, in the order WaterfallEntryImpl.compareTo gives.
 */
public class WaterfallImpl implements Waterfall {
  private List<WaterfallEntryImpl> mEntries = new ArrayList<>();

  /**
   * Places the entry ahead of the first entry whose CPM is not higher than its own, so an entry
   * goes before earlier entries of the same CPM.
   */
  public void insert(WaterfallEntryImpl waterfallEntry) {
    int index = 0;
    // Linear scan, O(n) for each insert; an empty list gives index 0.
    while (index < mEntries.size() && waterfallEntry.compareTo(mEntries.get(index)) > 0) {
      index++;
    }
    mEntries.add(index, waterfallEntry);
  }

  public int size() {
    return mEntries.size();
  }

  @Override
  public Iterable<WaterfallEntry> entries() {
    // A read-only view over the live list, so entries inserted later show through it.
    return Collections.unmodifiableList(mEntries);
  }
}
