package com.belralix.ads.rtb.listener;

/**
 * Ad events that also carry the display id and placementId.
 */
public interface RTBListener {
    void onSdkInitialized();
    void onRewarded(String displayId, String adapter, String adType, String placementId);
    void onClosed(String displayId, String adapter, String adType, String placementId, boolean fixed);
}
