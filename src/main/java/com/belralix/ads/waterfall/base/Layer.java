/*
 * Tracks one ad placement in a waterfall and drives its load, ready, show, failure and sleep
 * states by polling the shared SphinxAdsBase slot named by adapter, type, partitionIndex and
 * layerIndex. The owning partition calls run() repeatedly from its polling task; the return value
 * tells it whether to keep polling this layer (true) or move on (false). Failures increment a
 * consecutive and a cumulative count: the consecutive limit sends the layer to SLEEP for
 * Info.sleepTime, and the cumulative limit closes it for good. Facebook errors 1001 and 1002
 * override the sleep length. Every load, fill, timeout and display event is also reported to
 * SAdjust.
 */
package com.belralix.ads.waterfall.base;

import android.util.Log;

import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;

public class Layer {
    private static final String TAG = "SPXWaterfall";
    /**
     * Main lifecycle: WAIT starts a load into LOAD, which ends in FINISH or FAIL; FAIL leads to
     * SLEEP, CLOSE or back to WAIT; FINISH goes to SHOW on display and SHOW returns to WAIT on
     * close or on the next run().
     */
    private enum STATUS{
        WAIT,
        LOAD,
        FINISH,
        FAIL,
        SLEEP,
        CLOSE,
        SHOW
    }

    /**
     * Refines LOAD, FAIL and SLEEP: the TIMEOUT values mark the two load deadlines, the
     * FACEBOOK_ERROR values select the fixed sleep length, and LOAD_FAILED marks a failure
     * reported by the ad network.
     */
    private enum SUB_STATUS{
        WAIT,
        TIMEOUT1,
        TIMEOUT2,
        FACEBOOK_ERROR_1001,
        FACEBOOK_ERROR_1002,
        LOAD_FAILED
    }

    private STATUS mStatus;
    private SUB_STATUS mSubStatus;

    private Info mInfo;
    /**
     * Start of the current phase in epoch milliseconds: the load start, the moment timeout1 fired,
     * or the moment sleep began.
     */
    private long mTime;

    /**
     * Sleep length used only after Facebook error 1001 or 1002; cleared at every load start.
     */
    private long mSleepTime;

    /**
     * The consecutive count is cleared on success and on entering sleep; the cumulative count is
     * never cleared, so it alone decides CLOSE.
     */
    private int mConsecutiveFailCount;
    private int mCumulativeFailCount;

    /**
     * Kept from show() so showFinish() and a fixed close report against the same display.
     */
    private String mDisplayId;

    /**
     * Static configuration of a layer; partitionIndex and layerIndex address the SphinxAdsBase
     * slot, while partitionNumber and layerNumber are only passed to reporting.
     */
    public static class Info {
        public int partitionIndex;
        public int layerIndex;

        public int partitionNumber;
        public int layerNumber;

        public String adapter;
        public String type;
        public String placementId;

        /**
         * Milliseconds of loading after which the partition moves on to the next layer while this
         * load keeps running.
         */
        public int timeout1;

        /**
         * Milliseconds, counted from the moment timeout1 fired, after which a still running load
         * counts as failed.
         */
        public int timeout2;

        /**
         * Failure limits: reaching consecutiveFail makes the layer sleep, reaching cumulativeFail
         * closes it; cumulative is checked first.
         */
        public int consecutiveFail;
        public int cumulativeFail;

        /**
         * Sleep length in milliseconds after consecutive failures.
         */
        public int sleepTime;

        /**
         * Partition.getWinnerIndex picks the ready layer with the highest cpm.
         */
        public double cpm;

        @Override
        public String toString() {
            return "partitionIndex:"+partitionIndex
                    +" layerIndex:"+layerIndex
                    +" partitionNumber:"+partitionNumber
                    +" layerNumber:"+layerNumber
                    +" adapter:"+adapter
                    +" type:"+type
                    +" placementId:"+placementId
                    +" timeout1:"+timeout1
                    +" timeout2:"+timeout2
                    +" consecutiveFail:"+consecutiveFail
                    +" cumulativeFail:"+cumulativeFail
                    +" sleepTime:"+sleepTime
                    +" cpm:"+cpm;
        }
    }

    public Layer(Info info) {
        mStatus = STATUS.WAIT;
        mSubStatus = SUB_STATUS.WAIT;

        mTime = 0;
        mConsecutiveFailCount = 0;
        mCumulativeFailCount = 0;

        mInfo = info;

    }

    public Info getInfo() {
        return mInfo;
    }

    public int getNumber() {
        return mInfo.layerNumber;
    }

    public boolean isReady() {
        return mStatus.equals(STATUS.FINISH);
    }

    /**
     * Only a loaded layer can be shown; the status moves to SHOW before the network call so a
     * repeated show() does nothing.
     */
    public void show(String displayId) {
        if(mStatus.equals(STATUS.FINISH)) {
            mStatus = STATUS.SHOW;

            mDisplayId = displayId;

            SphinxAdsBase.getInstance().show(mInfo.adapter,
                    mInfo.type,
                    mInfo.partitionIndex,
                    mInfo.layerIndex);

            SAdjust.getInstance().adDisplay(mInfo.type,
                    mDisplayId,
                    mInfo.adapter,
                    mInfo.placementId);
        }
    }

    /**
     * Does not check the status, so it reports against whatever display id the last show() stored.
     */
    public void showFinish() {
        SAdjust.getInstance().adDisplayFinish(mInfo.type,
                mDisplayId,
                mInfo.adapter,
                mInfo.placementId);
    }

    /**
     * Leaves any other status untouched; forceFix is only forwarded to the fix report.
     */
    public void show2Wait(boolean fix, boolean forceFix) {
        if(mStatus.equals(STATUS.SHOW)) {
            if(fix) {
                SAdjust.getInstance().fixDisplay(mInfo.type,
                        mDisplayId,
                        mInfo.adapter,
                        mInfo.placementId,
                        forceFix);
            }

            mStatus = STATUS.WAIT;
        }
    }

    /**
     * Called by the partition after every layer failed, so failed layers load again on the next
     * round.
     */
    public void fail2Wait() {
        if(mStatus.equals(STATUS.FAIL)) {
            mStatus = STATUS.WAIT;
        }
    }

    public void destroy() {

    }

    public void finish2Wait() {
        if(mStatus.equals(STATUS.FINISH)) {
            mStatus = STATUS.WAIT;
        }
    }

    /**
     * Asks the network directly, whatever this layer's own status, so a load that passed timeout1
     * and later completed is still picked up.
     */
    public boolean checkFinish() {
        if(SphinxAdsBase.getInstance().isReady(mInfo.adapter,
                mInfo.type,
                mInfo.partitionIndex,
                mInfo.layerIndex)) {
            _finish();

            return true;
        }

        return false;
    }

    /**
     * One polling step; true means the partition should keep polling this layer, false means it is
     * ready, closed, sleeping, past timeout1 or failed and the partition moves on.
     */
    public boolean run() {
        _addLog("status:"+mStatus+" sub status:"+mSubStatus+" " +
                "consecutive fail count:"+mConsecutiveFailCount+" " +
                "cumulative fail count:"+mCumulativeFailCount);

        // A shown ad is consumed, so polling again drops to WAIT and a fresh load starts below in
        // the same call.
        if(mStatus.equals(STATUS.SHOW)) {
            mStatus = STATUS.WAIT;
            _addLog("status == show to wait");
        }

        if(mStatus.equals(STATUS.CLOSE)) {
            _addLog("layer close");
            return false;
        }

        long nowTime = System.currentTimeMillis();
        long deltaTime = 0;

        // After sleep ends control falls through to the WAIT block, so the new load starts in this
        // same call.
        if(mStatus.equals(STATUS.SLEEP)) {
            deltaTime = nowTime - mTime;

            long sleepTime = mInfo.sleepTime;

            // Error 1001 sleeps 35000 ms and error 1002 sleeps 2100000 ms instead of
            // Info.sleepTime.
            if(mSubStatus.equals(SUB_STATUS.FACEBOOK_ERROR_1001)
                    || mSubStatus.equals(SUB_STATUS.FACEBOOK_ERROR_1002)) {
                sleepTime = mSleepTime;
            }

            if(deltaTime < sleepTime) {
                _addLog("sleep to next:"+(sleepTime - deltaTime));
                return false;
            }
            else {
                _addLog("sleep finish");
                mStatus = STATUS.WAIT;
            }
        }

        // Starts a load and clears the sub status and the Facebook sleep so earlier timeouts do
        // not carry over.
        if(mStatus.equals(STATUS.WAIT)) {
            _addLog("start");

            mStatus = STATUS.LOAD;
            mSubStatus = SUB_STATUS.WAIT;

            mTime = nowTime;

            mSleepTime = 0;

            SphinxAdsBase.getInstance().load(mInfo.adapter,
                    mInfo.type,
                    mInfo.partitionIndex,
                    mInfo.layerIndex,
                    mInfo.placementId);
        }

        if(mStatus.equals(STATUS.LOAD)) {
            // Once the network stops loading, the result is one of three outcomes: ready, a
            // reported failure, or another state that is still counted as FAIL.
            if(!SphinxAdsBase.getInstance().isLoading(mInfo.adapter,
                    mInfo.type,
                    mInfo.partitionIndex,
                    mInfo.layerIndex)) {
                if(SphinxAdsBase.getInstance().isReady(mInfo.adapter,
                        mInfo.type,
                        mInfo.partitionIndex,
                        mInfo.layerIndex)) {
                    _addLog("ad status: ready");
                    _finish();
                    return false;
                }
                else if(SphinxAdsBase.getInstance().isFailed(mInfo.adapter, mInfo.type, mInfo.partitionIndex, mInfo.layerIndex)) {
                    _addLog("ad status: fail"+
                            " code:"+
                            SphinxAdsBase.getInstance().getErrorCode(mInfo.adapter,
                                    mInfo.type,
                                    mInfo.partitionIndex,
                                    mInfo.layerIndex)+
                            " message:"+
                            SphinxAdsBase.getInstance().getErrorMessage(mInfo.adapter,
                                    mInfo.type,
                                    mInfo.partitionIndex,
                                    mInfo.layerIndex));
                    mStatus = STATUS.FAIL;
                    mSubStatus = SUB_STATUS.LOAD_FAILED;
                }
                else {
                    // The sub status is left as it was, so a load that stopped after timeout1
                    // restarts below instead of moving on.
                    mStatus = STATUS.FAIL;
                    _addLog("ad status error :"+SphinxAdsBase.getInstance().getStatus(mInfo.adapter,
                            mInfo.type,
                            mInfo.partitionIndex,
                            mInfo.layerIndex));
                }
            }
            else {
                deltaTime = nowTime - mTime;
                _addLog("wait:"+deltaTime+"  sub status:"+mSubStatus);
                // Example with timeout1 3000 and timeout2 5000: at 3000 ms the layer returns false
                // so the next layer starts, mTime resets, and if it is still loading 5000 ms later
                // it fails with TIMEOUT2.
                if(mSubStatus.equals(SUB_STATUS.WAIT)) {
                    if(deltaTime >= mInfo.timeout1) {
                        _addLog("wait -> timeout1 to next layer");
                        mSubStatus = SUB_STATUS.TIMEOUT1;

                        mTime = nowTime;
                        SAdjust.getInstance().adTimeout(mInfo.type,
                                mInfo.adapter,
                                mInfo.placementId,
                                true);
                        return false;
                    }
                }
                else if(mSubStatus.equals(SUB_STATUS.TIMEOUT1)) {
                    if(deltaTime < mInfo.timeout2) {
                        _addLog("timeout1 ot timeout2 delta time:"+deltaTime);
                        return false;
                    }
                    else {
                        _addLog("timeout1 -> timeout2 fail");
                        mSubStatus = SUB_STATUS.TIMEOUT2;
                        mStatus = STATUS.FAIL;
                        SAdjust.getInstance().adTimeout2nd(mInfo.type,
                                mInfo.adapter,
                                mInfo.placementId,
                                true);
                    }
                }
            }
        }

        // Reached from the load checks above or when run() is polled while already FAIL; each pass
        // through counts as one more failure.
        if(mStatus.equals(STATUS.FAIL)) {
            _addLog("load fail");

            mConsecutiveFailCount++;
            mCumulativeFailCount++;

            SAdjust.getInstance().adFill(mInfo.type,
                    mInfo.adapter,
                    mInfo.placementId,
                    false,
                    mInfo.cpm);

            // Only network-reported Facebook failures get the extra analysis and the error-code
            // sleeps.
            if(mInfo.adapter.equals("facebook")
                    && mSubStatus.equals(SUB_STATUS.LOAD_FAILED)) {
                String errorCode = SphinxAdsBase.getInstance().getErrorCode(mInfo.adapter,
                        mInfo.type,
                        mInfo.partitionIndex,
                        mInfo.layerIndex);

                String errorMessage = SphinxAdsBase.getInstance().getErrorMessage(mInfo.adapter,
                        mInfo.type,
                        mInfo.partitionIndex,
                        mInfo.layerIndex);

                boolean is1001 = errorCode.equals("1001");
                boolean is1002 = errorCode.equals("1002");
                // The consecutive count here already includes this failure, so with
                // consecutiveFail 3 the third failure in a row is reported as blocked.
                boolean isBlock = is1001
                        || is1002
                        || mConsecutiveFailCount >= mInfo.consecutiveFail;
                SAdjust.getInstance().FBNofillAnalysis(mInfo.type,
                        mInfo.adapter,
                        mInfo.placementId,
                        mInfo.partitionNumber,
                        mInfo.layerNumber,
                        isBlock,
                        errorCode,
                        errorMessage,
                        mConsecutiveFailCount,
                        mCumulativeFailCount);
                // These errors bypass the regular limits below: the layer sleeps at once, the
                // consecutive count is cleared, and cumulative still grows.
                if(is1001 || is1002) {
                    if(is1001) {
                        mSleepTime = 1000 * 35;
                        mSubStatus = SUB_STATUS.FACEBOOK_ERROR_1001;
                    }
                    else if(is1002) {
                        mSleepTime = 1000 * 60 * 35;
                        mSubStatus = SUB_STATUS.FACEBOOK_ERROR_1002;
                    }

                    _addLog("facebook load error: "+errorCode+" " +
                            "sleep:"+mSleepTime);
                    mStatus = STATUS.SLEEP;
                    mTime = nowTime;

                    mConsecutiveFailCount = 0;
                    return false;
                }
            }

            SAdjust.getInstance().layerFill(mInfo.type,
                    mInfo.adapter,
                    mInfo.placementId,
                    mConsecutiveFailCount,
                    mCumulativeFailCount,
                    mSubStatus.toString());

            // Example with consecutiveFail 3 and cumulativeFail 10: the third failure in a row
            // sleeps and clears the consecutive count, and the tenth overall closes the layer even
            // if it would also be a third in a row.
            if(mCumulativeFailCount >= mInfo.cumulativeFail) {
                _addLog("cumulative fail close");
                mStatus = STATUS.CLOSE;
                return false;
            }
            else if(mConsecutiveFailCount >= mInfo.consecutiveFail) {
                _addLog("consecutive fail sleep:"+mInfo.sleepTime);
                mStatus = STATUS.SLEEP;
                mTime = nowTime;

                mConsecutiveFailCount = 0;

                return false;
            }
            else if(mSubStatus == SUB_STATUS.TIMEOUT1 || mSubStatus == SUB_STATUS.TIMEOUT2) {
                _addLog("restart");
                mStatus = STATUS.WAIT;
            }
            else {
                _addLog("not timeout1 or timeout2 to next layer");
                return false;
            }
        }

        // True keeps the partition polling this layer, as after a restart or while still loading
        // before a deadline.
        return true;
    }

    /**
     * Shared by run() and checkFinish(): marks the layer ready, clears the consecutive count and
     * reports a successful fill.
     */
    private void _finish() {
        mConsecutiveFailCount = 0;
        mStatus = STATUS.FINISH;
        mSubStatus = SUB_STATUS.WAIT;

        SAdjust.getInstance().adFill(mInfo.type,
                mInfo.adapter,
                mInfo.placementId,
                true,
                mInfo.cpm);

        if(mInfo.adapter.equals("facebook")) {
            SAdjust.getInstance().FBLoadCounter(mInfo.type,
                    mInfo.adapter,
                    mInfo.placementId,
                    mInfo.partitionNumber,
                    mInfo.layerNumber);
        }
    }

    /**
     * Prefixes every message with type, partition index, adapter and layer index; nothing is
     * logged unless debug is enabled.
     */
    private void _addLog(String log) {
        if(!SphinxAdsBase.getInstance().debugEnabled())
            return;

        Log.d(TAG, ""+mInfo.type+" [" +mInfo.partitionIndex+":"+mInfo.adapter+":"+mInfo.layerIndex+"]:"+log);
    }
}
