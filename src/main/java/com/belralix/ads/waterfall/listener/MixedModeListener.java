/*
 * Declares one no-argument onRewarded callback, with no display or layer details.
 */
package com.belralix.ads.waterfall.listener;

public interface MixedModeListener {
    void onRewarded();
}
