package com.belralix.ads;

/**
 * One listener at a time; setting a new one replaces the old one.
 */
public interface SphinxAdsListener {
    void onSdkInitialized();
    void onRewarded(String displayId, String adapter, String adType, String placementId);
    /**
     * fixed is true when fixUnexpectedShutdown closed an ad that was left showing.
     */
    void onClosed(String displayId, String adapter, String adType, String placementId, boolean fixed);
}
