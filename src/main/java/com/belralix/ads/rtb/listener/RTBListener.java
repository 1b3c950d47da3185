package com.belralix.ads.rtb.listener;

/**
 * Ad events that also carry the caller's did and placementId.
 */
public interface RTBListener {
    void onSdkInitialized();
    void onRewarded(String did, String adapter, String type, String placementId);
    void onClosed(String did, String adapter, String type, String placementId, boolean rewarded);
}
