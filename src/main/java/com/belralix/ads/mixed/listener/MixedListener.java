package com.belralix.ads.mixed.listener;

/**
 * Receives SDK start-up, reward and close events for the host app.
 */
public interface MixedListener {
    void onSdkInitialized();

    void onRewarded(String tag, String displayId, String adapterName, String placementId);
    void onClosed(String tag, String displayId, String adapterName, String placementId, boolean rewarded);
}
