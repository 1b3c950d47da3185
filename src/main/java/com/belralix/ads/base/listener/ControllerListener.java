package com.belralix.ads.base.listener;

/**
 * Controller Listener
 */
public interface ControllerListener {

    void onLoaded(String adapter);
    /**
     * The failure callbacks also carry the ad object id, unlike the other callbacks.
     */
    void onLoadFailed(String adapter, String adObjectId, String message);
    void onClosed(String adapter, boolean completed);
    void onOpened(String adapter);
    void onClicked(String adapter);
    void onRewarded(String adapter);
    void onShowFailed(String adapter, String adObjectId, String message);
}
