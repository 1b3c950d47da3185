package com.belralix.ads.waterfall.listener;

/**
 * Each ad event gives type, adapter, partition and placement as strings.
 */
public interface WaterfallListener {
    void onSdkInitialized();
    void onRewarded(String type, String adapter, String partition, String placement);
    void onClosed(String type, String adapter, String partition, String placement, boolean rewarded);
}
