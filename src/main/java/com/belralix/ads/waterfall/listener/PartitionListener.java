package com.belralix.ads.waterfall.listener;

/**
 * Each event names its partition by its position in the waterfall list.
 */
public interface PartitionListener {
    void onRewarded(int partitionIndex);
    void onClose(int partitionIndex, boolean rewarded);
}
