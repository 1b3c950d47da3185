/*
 * Groups ad layer configs into partitions by partition number, one partition per distinct number
 * in order of first appearance, each holding its layers in list order, and gives every partition
 * one shared fixed thread pool. Lifecycle calls fan out to every partition, and forceWake reaches
 * only those not ready. The waterfall counts as ready when any partition is. show and
 * getReadyLayerInfo choose, among ready partitions, the one whose ready layer has the highest cpm.
 * After destroy the list is empty, so the fan-out calls then do nothing.
 */
package com.belralix.ads.waterfall.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Waterfall {
    private String mType;
    private Activity mActivity;
    private boolean mForceWake;
    /**
     * Stays null when the config list is empty, which is why stop and destroy check the partition
     * count before touching it.
     */
    private ExecutorService fixedThreadPool;
    private int mConsecutiveFail;
    private int mSleepTime;
    private double mSleepCoefficient;
    /**
     * Maps a partition number to that partition's position in mPartitionList.
     */
    private Map<Integer, Integer> mPartitionIndex;
    private List<Partition> mPartitionList;

    public Waterfall(Activity activity, String type, boolean force, int consecutive_failure, int sleep_time, double coefficient, List<Config.AdConfig> configList) {
        mActivity = activity;
        mType = type;
        mForceWake = force;
        mConsecutiveFail = consecutive_failure;
        mSleepTime = sleep_time;
        mSleepCoefficient = coefficient;
        mPartitionIndex = new HashMap<>();
        mPartitionList = new ArrayList<>();
        int index = 0;
        // Group layers into partitions by partition number, in order of first appearance
        while(index < configList.size()) {
            Config.AdConfig config = configList.get(index);
            if(!mPartitionIndex.containsKey(config.partitionNumber)) {
                // The position is recorded before the add, so it equals the new partition's index.
                // For partition numbers [3, 1, 3], number 3 gets index 0 and number 1 gets index
                // 1.
                mPartitionIndex.put(config.partitionNumber, mPartitionList.size());
                mPartitionList.add(new Partition(mType, mPartitionList.size(), config.partitionNumber, mForceWake, mConsecutiveFail, mSleepTime, mSleepCoefficient));
            }
            Integer partitionIndex = mPartitionIndex.get(config.partitionNumber);
            Layer.Info info = new Layer.Info();
            // The layer's own partition, and its position there, wherever it stands in the list.
            info.partitionIndex = partitionIndex;
            // The count is read before addLayer, so in the [3, 1, 3] example the two layers of
            // partition 0 get layerIndex 0 and 1.
            info.layerIndex = mPartitionList.get(partitionIndex).getLayerCount();
            info.adapter = config.networkId;
            info.type = config.type;
            info.placementId = config.placementId;
            info.timeout1 = config.timeout1;
            info.timeout2 = config.timeout2;
            info.consecutiveFail = config.consecutiveFail;
            info.cumulativeFail = config.cumulativeFail;
            info.sleepTime = config.sleepTime;
            info.partitionNumber = config.partitionNumber;
            info.layerNumber = config.layerNumber;
            info.cpm = config.cpm;
            mPartitionList.get(partitionIndex).addLayer(info);
            index++;
        }
        if(mPartitionList.size() > 0) {
            // The pool has one thread per partition, and all partitions share it.
            fixedThreadPool = Executors.newFixedThreadPool(mPartitionList.size());
            for(int partition = 0; partition < mPartitionList.size(); partition++) {
                mPartitionList.get(partition).setThreadPool(fixedThreadPool);
            }
        }
    }

    public void stop() {
        if(mPartitionList.size() > 0) {
            for(int index = 0; index < mPartitionList.size(); index++) {
                mPartitionList.get(index).stop();
            }
            // Here the partitions are stopped before the pool is shut down, while destroy shuts
            // the pool down first.
            fixedThreadPool.shutdownNow();
        }
    }

    public void destroy() {
        if(mPartitionList.size() > 0) {
            fixedThreadPool.shutdownNow();
            for(int index = 0; index < mPartitionList.size(); index++) {
                mPartitionList.get(index).destroy();
            }
            mPartitionList.clear();
        }
    }

    public void load() {
        for(int index = 0; index < mPartitionList.size(); index++) {
            Partition partition = mPartitionList.get(index);
            partition.load();
        }
    }

    public boolean isReady() {
        for(int index = 0; index < mPartitionList.size(); index++) {
            Partition partition = mPartitionList.get(index);
            if(partition.isReady()) {
                return true;
            }
        }
        return false;
    }

    public void show(String displayId) {
        // The start of -1 with a strict comparison means a layer whose cpm is -1 or lower is never
        // picked. On a tie, the earlier partition wins, so with cpm 2.0 in partitions 0 and 1,
        // partition 0 is shown.
        double cpm = -1;
        int index = -1;
        for(int child = 0; child < mPartitionList.size(); child++) {
            if(mPartitionList.get(child).isReady()) {
                Layer.Info info = mPartitionList.get(child).getReadyLayerInfo();
                if(info != null && cpm < info.cpm) {
                    cpm = info.cpm;
                    index = child;
                }
            }
        }
        // Nothing is shown when no partition has a ready layer.
        if(index != -1) {
            mPartitionList.get(index).show(displayId);
        }
    }

    public void forceWake() {
        for(int index = 0; index < mPartitionList.size(); index++) {
            if(!mPartitionList.get(index).isReady()) {
                mPartitionList.get(index).forceWake();
            }
        }
    }

    public Partition getPartition(int index){
        return mPartitionList.get(index);
    }

    public List<Partition> getPartitionList(){
        // The live list is returned, so changes made by the caller affect this waterfall.
        return mPartitionList;
    }

    public Layer.Info getReadyLayerInfo() {
        double cpm = -1;
        Layer.Info data = null;
        for(int child = 0; child < mPartitionList.size(); child++) {
            if(mPartitionList.get(child).isReady()) {
                Layer.Info info = mPartitionList.get(child).getReadyLayerInfo();
                if(info != null && cpm < info.cpm) {
                    cpm = info.cpm;
                    data = info;
                }
            }
        }
        return data;
    }
}
