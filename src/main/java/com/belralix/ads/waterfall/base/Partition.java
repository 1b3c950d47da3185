/*
 * Runs one waterfall of layers for an ad type: load() starts a pool task that calls _run() every
 * 500 ms until a layer is ready, the partition is stopped or it has no layers. Each pass first
 * asks the layers already passed whether their loads completed, then polls the current layer and
 * advances when it gives up. When every layer has failed the round restarts, either at once or
 * after a sleep that grows with the square of the consecutive all-fail count. Once ready, show()
 * displays the highest-cpm ready layer, and onClose() or forceWake() return the partition to WAIT
 * and load again.
 */
package com.belralix.ads.waterfall.base;

import android.util.Log;

import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.waterfall.listener.PartitionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class Partition implements PartitionListener {
    private static final String TAG = "SPXWaterfall";
    private enum STATUS{
        WAIT,
        LOAD,
        FINISH,
        SLEEP,
        SHOW
    }

    /**
     * WAIT allows load(), LOAD and SLEEP belong to the polling task, FINISH allows show(), and
     * SHOW lasts until a close or forceWake().
     */
    private STATUS mStatus;

    private String mType;

    private int mIndex;
    private int mNumber;

    /**
     * List order is the waterfall order. The layerIndex in callbacks indexes into this list.
     */
    private List<Layer> mLayerList;
    /**
     * Bound used by _run() to detect the end of a round; counted by addLayer().
     */
    private int mLayerCount;

    /**
     * Layer currently polled; layers before it are only checked for late readiness.
     */
    private int mLoadIndex;
    /**
     * Counts whole rounds in which every layer failed, compared with mConsecutiveFail.
     */
    private int mConsecutiveFailCount;
    private int mConsecutiveFail;

    private boolean mStop;

    /**
     * Base sleep in milliseconds, scaled by the coefficient and the squared all-fail count.
     */
    private int mSleepTime;
    private double mSleepCoefficient;
    /**
     * Epoch milliseconds at which a sleeping partition resumes loading.
     */
    private long mSleepEndTime;

    /**
     * Whether forceWake() may cut a sleep short.
     */
    private boolean mForceWake;
    /**
     * Start of the current loading stretch; the time spent loading is subtracted from the next
     * sleep.
     */
    private long mStartTime;

    private ExecutorService mFixedThreadPool;

    public Partition(String type,
                     int index,
                     int number,
                     boolean forceWake,
                     int consecutiveFail,
                     int sleepTime,
                     double sleepCoefficient){
        mType = type;
        mIndex = index;
        mNumber = number;

        mLayerList = new ArrayList<>();
        mLayerCount = 0;

        mForceWake = forceWake;
        mConsecutiveFail = consecutiveFail;

        mSleepTime = sleepTime;
        mSleepCoefficient = sleepCoefficient;

        mStatus = STATUS.WAIT;
        mStop = false;
        mStartTime = 0;
    }

    /**
     * The polling loop checks this flag before each pass, so the task ends after its current pass.
     */
    public void stop() {
        mStop = true;
    }

    public void destroy() {
        // The polling task ends at its next pass instead of driving the cleared layers.
        stop();
        for(int i = 0; i < mLayerList.size(); ++i) {
            mLayerList.get(i).destroy();
        }

        mLayerList.clear();
    }

    @Override
    public void onRewarded(int layerIndex) {
        _addLog("ad onRewarded:"+layerIndex);
        mLayerList.get(layerIndex).showFinish();
    }

    /**
     * The shown layer returns to WAIT, reporting a fix if the close was fixed, and a new load
     * begins if the partition is still showing. The previous polling task already ended when
     * FINISH was reached; after forceWake a load is already under way and none is added.
     */
    @Override
    public void onClose(int layerIndex, boolean fixed) {
        _addLog("ad onClose:"+layerIndex+" fix:"+fixed);
        mLayerList.get(layerIndex).show2Wait(fixed, false);
        if(mStatus == STATUS.SHOW) {
            mStatus = STATUS.WAIT;
            load();
        }
    }

    public void setThreadPool(ExecutorService threadPool) {
        mFixedThreadPool = threadPool;
    }

    public int getLayerCount() {
        return mLayerCount;
    }

    /**
     * Layers go in waterfall order; the list position is the index used by the close and reward
     * callbacks.
     */
    public void addLayer(Layer.Info info) {
        _addLog("addLayer:" + info.toString());
        mLayerList.add(new Layer(info));
        mLayerCount++;
    }

    public List<Layer> getLayerList() {
        return mLayerList;
    }

    public boolean isReady() {
        return mStatus.equals(STATUS.FINISH);
    }

    /**
     * Among ready layers, returns the one with the highest cpm; ties keep the lower index because
     * the comparison is strict, and -1 means none is ready.
     */
    public int getWinnerIndex() {
        int bidIndex = -1;
        double maxCpm = -1;
        for(int i = 0; i < mLayerList.size(); ++i) {
            if(mLayerList.get(i).isReady()) {
                Layer.Info info = mLayerList.get(i).getInfo();
                if(info.cpm > maxCpm) {
                    maxCpm = info.cpm;
                    bidIndex = i;
                }
            }
        }
        return bidIndex;
    }

    public Layer.Info getReadyLayerInfo() {
        if(mStatus == STATUS.FINISH) {
            int bidIndex = getWinnerIndex();
            if(bidIndex != -1) {
                return mLayerList.get(bidIndex).getInfo();
            }
        }
        return null;
    }

    /**
     * Stays FINISH if no layer is actually ready, so a later call can still succeed.
     */
    public void show(String displayId) {
        if(mStatus == STATUS.FINISH) {
            int bidIndex = getWinnerIndex();
            if(bidIndex != -1) {
                mLayerList.get(bidIndex).show(displayId);
                mStatus = STATUS.SHOW;
            }
        }
    }

    /**
     * From SLEEP, switching to LOAD lets the still-running task resume at its next pass without
     * starting another task; from SHOW, every layer reports a forced fix and a new load begins.
     */
    public void forceWake() {
        if(mForceWake && mStatus == STATUS.SLEEP) {
            mStatus = STATUS.LOAD;
            mStartTime = System.currentTimeMillis();

            _addLog("start time:"+mStartTime+"(forceWake)");
        }

        if(mStatus == STATUS.SHOW) {
            for(int i=0; i<mLayerList.size(); i++) {
                mLayerList.get(i).show2Wait(true, true);
            }

            mStatus = STATUS.WAIT;

            load();
        }
    }

    /**
     * Requires setThreadPool() beforehand; calls in any state but WAIT are ignored, so only one
     * polling task is started per load.
     */
    public void load() {
        if(!mStatus.equals(STATUS.WAIT))
            return;

        mStatus = STATUS.LOAD;
        mStartTime = System.currentTimeMillis();

        _addLog("start time:"+mStartTime+"(load)");

        mLoadIndex = 0;
        mConsecutiveFailCount = 0;

        _addLog("start thread");

        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // _run() returns false after each 500 ms pass, so the loop keeps going until the
                // partition is ready, stopped or has no layers.
                while(!mStop && !_run()) {
                }
            }
        });
    }

    /**
     * One polling pass; true ends the task, false asks for another pass.
     */
    private boolean _run() {
        _addLog("status:"+mStatus
                +" consecutive fail count:"+mConsecutiveFailCount
                +" mLayerCount:"+mLayerCount);

        if(mLayerList == null || mLayerList.size() == 0)
            return true;

        // While sleeping the pass only waits; once the end time has come it switches to LOAD with
        // a new start time.
        if(mStatus.equals(STATUS.SLEEP)) {
            long nowTime = System.currentTimeMillis();
            long deltaTime = mSleepEndTime - nowTime;
            _addLog("status:"+mStatus
                    +" time:"+deltaTime);
            if(nowTime >= mSleepEndTime) {
                mStatus = STATUS.LOAD;
                mStartTime = nowTime;
                _addLog("start time:"+mStartTime+"(" +(nowTime-mStartTime)+")");
            }
        }
        else {
            // Layers already passed may still be loading after timeout1, so each pass asks them
            // whether they have finished.
            if(mLoadIndex > 0) {
                _addLog("traverse check index 0 -> "+(mLoadIndex-1));
                for(int i = 0; i < mLoadIndex; ++i) {
                    if(mLayerList.get(i).checkFinish()) {
                        mStatus = STATUS.FINISH;
                        mConsecutiveFailCount = 0;
                        _addLog("traverse finish exit");
                        return true;
                    }
                }
            }
            else {
                _addLog("traverse skip");
            }

            _addLog("layer index："+mLoadIndex);
            boolean run = mLayerList.get(mLoadIndex).run();
            _addLog("update layer:"+mLoadIndex+" run："+run);
            // False means the layer is ready, closed, sleeping, past timeout1 or failed; only the
            // ready case ends the task.
            if(!run) {
                boolean ready = mLayerList.get(mLoadIndex).isReady();
                if(ready) {
                    mStatus = STATUS.FINISH;
                    mConsecutiveFailCount = 0;
                    _addLog("loaded exit");
                    return true;
                }
                else {
                    mLoadIndex++;
                    // A full round without a ready layer: counts the all-fail, rewinds to the
                    // first layer and puts failed layers back into WAIT.
                    if(mLoadIndex >= mLayerCount) {
                        _addLog("all layer fail");
                        mConsecutiveFailCount++;

                        SAdjust.getInstance().blockAllFail(mType,
                                mNumber,
                                mConsecutiveFailCount);

                        mLoadIndex = 0;

                        for(int i = 0; i < mLayerList.size(); ++i)
                            mLayerList.get(i).fail2Wait();

                        // A zero limit never triggers here; reaching a nonzero limit clears the
                        // count and starts the next round at once without sleeping.
                        if(mConsecutiveFail != 0
                                && mConsecutiveFailCount >= mConsecutiveFail) {
                            mConsecutiveFailCount = 0;
                            _addLog("clear consecutive fail count");
                            _addLog("restart");
                        }
                        else {
                            mStatus = STATUS.SLEEP;

                            long nowTime = System.currentTimeMillis();
                            long deltaTime = nowTime - mStartTime;

                            // Example with mSleepTime 10000, coefficient 0.5 and two all-fails in
                            // a row: coeff is 2, sleep is 30000 minus the time spent loading, so
                            // 8000 ms of loading gives 22000 ms; a negative result ends the sleep
                            // on the next pass.
                            double coeff = mConsecutiveFailCount
                                    * mConsecutiveFailCount
                                    * mSleepCoefficient;

                            double sleepTime = mSleepTime * (1+coeff) - deltaTime;

                            mSleepEndTime = nowTime
                                    + (long) sleepTime;

                            _addLog("start sleep:" + sleepTime
                                    + " deltaTime:" + deltaTime
                                    + " nowTime:" + nowTime);
                        }
                    }
                }
            }
        }

        // Paces polling at about two passes per second for every state, including sleep.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void _addLog(String log) {
        if(!SphinxAdsBase.getInstance().debugEnabled())
            return;

        Log.d(TAG, ""+mType+" [" +mIndex+":-]:"+log);
    }
}
