/*
 * Declares the callbacks the app receives when the SDK finishes initializing and when an ad
 * rewards or closes.
 */
package com.belralix.ads.mixed.listener;

public interface MixedListener {
    void onSdkInitialized();

    void onRewarded(String displayId, String adapter, String adType, String placementId);
    void onClosed(String displayId, String adapter, String adType, String placementId, boolean fixed);
}
