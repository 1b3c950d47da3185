/*
 * Receives the three network bid tokens once a token fetch completes.
 */
package com.belralix.ads.rtb.base;

public interface BidTokenCallback {
    void onBidTokenReady(String applovin, String facebook, String tapjoy);
}
