/*
 * Callbacks for ad close, reward, load and load-failure events, keyed by adapter and ad type.
 */
package com.belralix.ads.rtb.listener;

public interface ControllerListener {
    void onClose(String adapter, String type, boolean fixed);
    void onRewarded(String adapter, String type);
    void onLoaded(String adapter, String type);
    void onLoadFailed(String adapter, String type);
}
