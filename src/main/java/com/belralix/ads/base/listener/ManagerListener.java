package com.belralix.ads.base.listener;

/**
 * Manager Listener
 */
public interface ManagerListener {

    /**
     * Overloads without partition and layer indexes carry RTB events, and SphinxAdsMixed forwards
     * them to RTBManager.
     */
    void onLoaded(String adapter, String adType, String placementId);
    void onLoadFailed(String adapter, String adType, String placementId);
    void onClose(String adapter, String adType, String placementId, boolean fixed);
    void onShow(String adapter, String adType, String placementId);
    void onRewarded(String adapter, String adType, String placementId);

    /**
     * Overloads with partition and layer indexes carry waterfall events. Adapter, type, partition
     * and layer together identify one layer.
     */
    void onLoaded(String adapter, String adType, String placementId, int partitionIndex, int layerIndex);
    void onLoadFailed(String adapter, String adType, String placementId, int partitionIndex, int layerIndex);
    void onClose(String adapter, String adType, String placementId, int partitionIndex, int layerIndex, boolean fixed);
    void onShow(String adapter, String adType, String placementId, int partitionIndex, int layerIndex);
    void onRewarded(String adapter, String adType, String placementId, int partitionIndex, int layerIndex);
}
