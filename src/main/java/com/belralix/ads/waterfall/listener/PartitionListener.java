package com.belralix.ads.waterfall.listener;

/**
 * Each event names its layer by its position in the partition's layer list.
 */
public interface PartitionListener {
    void onRewarded(int layerIndex);
    void onClose(int layerIndex, boolean fixed);
}
