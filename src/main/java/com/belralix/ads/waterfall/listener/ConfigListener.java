/*
 * Declares one no-argument callback, onConfigInitialized, which carries no data.
 */
package com.belralix.ads.waterfall.listener;

public interface ConfigListener {
    void onConfigInitialized();
}
