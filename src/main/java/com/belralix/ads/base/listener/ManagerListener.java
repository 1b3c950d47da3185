package com.belralix.ads.base.listener;

/**
 * Manager Listener
 */
public interface ManagerListener {

    /**
     * Overloads without partition and layer numbers carry RTB events, and SphinxAdsMixed forwards
     * them to RTBManager.
     */
    void onLoaded(String adapter, String adType, String placementId);
    void onLoadFailed(String adapter, String adType, String placementId);
    void onClose(String adapter, String adType, String placementId, boolean completed);
    void onShow(String adapter, String adType, String placementId);
    void onRewarded(String adapter, String adType, String placementId);

    /**
     * Overloads with partition and layer numbers carry waterfall events. Adapter, type, partition
     * and layer together identify one layer.
     */
    void onLoaded(String adapter, String adType, String placementId, int partitionNumber, int layerNumber);
    void onLoadFailed(String adapter, String adType, String placementId, int partitionNumber, int layerNumber);
    void onClose(String adapter, String adType, String placementId, int partitionNumber, int layerNumber, boolean completed);
    void onShow(String adapter, String adType, String placementId, int partitionNumber, int layerNumber);
    void onRewarded(String adapter, String adType, String placementId, int partitionNumber, int layerNumber);
}
