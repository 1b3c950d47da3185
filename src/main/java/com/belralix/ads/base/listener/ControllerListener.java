package com.belralix.ads.base.listener;

/**
 * Controller Listener
 */
public interface ControllerListener {

    void onLoaded(String unit);
    /**
     * The failure callbacks also carry the error code and message, unlike the other callbacks.
     */
    void onLoadFailed(String unit, String errorCode, String message);
    void onClosed(String unit, boolean fixed);
    void onOpened(String unit);
    void onClicked(String unit);
    void onRewarded(String unit);
    void onShowFailed(String unit, String errorCode, String message);
}
