package com.belralix.ads.waterfall.listener;

/**
 * Each ad event gives the display id, adapter, ad type and placement id as strings.
 */
public interface WaterfallListener {
    void onSdkInitialized();
    void onRewarded(String displayId, String adapter, String adType, String placementId);
    void onClosed(String displayId, String adapter, String adType, String placementId, boolean fixed);
}
