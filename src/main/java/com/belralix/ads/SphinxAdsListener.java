package com.belralix.ads;

/**
 * One listener at a time; setting a new one replaces the old one.
 */
public interface SphinxAdsListener {
    void onSdkInitialized();
    void onRewarded(String networkName, String adunitFormat, String adName, String rewardLabel);
    /**
     * The arguments arrive in the same order that Manager receives them.
     */
    void onClosed(String networkName, String adunitFormat, String inappInfo, String responsedEvents, boolean rewardGranted);
}
