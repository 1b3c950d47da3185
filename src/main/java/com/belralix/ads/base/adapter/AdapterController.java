package com.belralix.ads.base.adapter;

/**
 * Every method reads or writes one status string. Implementations compare it with equals, so they
 * must store exactly these constants.
 */
public interface AdapterController {
    /**
     * NULL is a status value, used both before any load and after a close. It is not a null
     * reference.
     */
    String AD_STATUS_NULL = "NULL";
    String AD_STATUS_LOAD = "LOAD";
    String AD_STATUS_FAILED = "FAILED";
    String AD_STATUS_READY = "READY";
    String AD_STATUS_SHOW = "SHOW";

    void setMediationName(String mediationName);

    void setAdapterVersion(String adapterVersion);

    // Show Event on UI Thread
    void showAd();

    // Load with placement
    void loadAd(String pid);

    // Load with token + placement
    void loadAd(String pid, String token);

    // True if the status is ready
    boolean isReady();

    // True if the status is failed
    boolean isFailed();

    // True if the status is loading
    boolean isLoading();

    // True if the status is showing
    boolean isPlaying();

    // Reports a close if the ad was left in the showing state
    void fixUnexpectedShutdown();

    // The error code as string
    String getErrorCode();

    // The full diagonse as string
    String getErrorMessage();

    // Status of the adapter. One of NULL, READY, FAILED, SHOW, LOAD
    String getStatus();
}
