/*
 * Drives a Pangle rewarded video for one adapter id. loadAd asks a lazily created TTAdNative for
 * an ad by code id; onRewardVideoAdLoad keeps the returned ad and marks it READY; showAd attaches
 * this object as the interaction listener and plays the ad. The class listens to both loading and
 * playback events and maps each one to the ControllerListener under the adapter id. A string
 * status field shared by all methods records NULL, LOAD, READY, FAILED or SHOW and backs the is*
 * queries. SDK calls run on the activity's UI thread.
 */
package com.belralix.ads.base.adapter.pangle;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public class PangleRewardedVideoAdController implements AdapterController, TTRewardVideoAd.RewardAdInteractionListener,
        TTAdNative.RewardVideoAdListener {
    private static final String TAG = "SPXBase TJVideo";

    private Activity mActivity;
    private ControllerListener mControllerListener;

    private String mStatus;
    private String mErrorCode;
    private String mErrorMessage;
    private String mAdapterVersion;
    private String mMediationName;
    private String mAdapterId;

    /**
     * Holds the ad delivered by the last successful load. It is cleared at the start of each new
     * load but not after a show.
     */
    TTRewardVideoAd mPangleRewardedVideoAd;
    /**
     * Created once, from the application context, on the first load and reused for later loads.
     */
    TTAdNative mTTAdNative;

    public PangleRewardedVideoAdController(String adapterId, Activity activity, ControllerListener listener) {
        mActivity = activity;
        mControllerListener = listener;
        mStatus = "NULL";
        mAdapterId = adapterId;
    }

    public void setMediationName(String name) {mMediationName = name;}
    public void setAdapterVersion(String version) { mAdapterVersion = version; }

    /**
     * The check is on the status rather than the ad reference; READY is set only together with
     * storing the ad in onRewardVideoAdLoad. The interaction listener is attached before
     * showRewardVideoAd so that open, close, reward and error events reach this object.
     */
    private void _showAd() {
        if (mStatus.equals("READY")) {
            mPangleRewardedVideoAd.setRewardAdInteractionListener(this);
            mPangleRewardedVideoAd.showRewardVideoAd(mActivity);
            mStatus = "SHOW";
        }
    }

    public void showAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _showAd();
            }
        });
    }

    private void _loadAd(String pid) {
        // Drops the previous ad so it is not kept while the new request is pending.
        if (mPangleRewardedVideoAd != null) {
            mPangleRewardedVideoAd = null;
        }
        if (mTTAdNative == null) {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity.getApplicationContext());
        }
        // The placement id is passed as the slot's code id; no other slot parameters are set.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(pid)
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, this);
    }

    /**
     * The status becomes LOAD and old errors are cleared at once, before the SDK request is posted
     * to the UI thread.
     */
    public void loadAd(final String pid) {
        mErrorCode = null;
        mErrorMessage = null;
        mStatus = "LOAD";
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadAd(pid);
            }
        });
    }

    public void loadAd(final String pid, final String json) {
        /* Loading with an auction payload is not supported here;
         * only the previous error state is cleared.
         */
        mErrorCode = null;
        mErrorMessage = null;
    }

    public boolean isReady() { return mStatus.equals("READY"); }
    public boolean isFailed() { return mStatus.equals("FAILED"); }
    public boolean isLoading() { return mStatus.equals("LOAD"); }
    public boolean isPlaying() { return mStatus.equals("SHOW"); }

    /**
     * If no close event arrived and the status is still SHOW, resets it to NULL and reports
     * onClosed with true. onAdClose passes false for a normal close.
     */
    public void fixUnexpectedShutdown() {
        if (isPlaying()) {
            mStatus = "NULL";
            mControllerListener.onClosed(mAdapterId, true);
        }
    }

    public String getErrorCode() { return mErrorCode; }
    public String getErrorMessage() { return mErrorMessage; }
    public String getStatus() { return mStatus; }

    @Override
    public void onAdShow() {
        // Open and click events are only forwarded; the status already became SHOW when the show
        // started.
        mControllerListener.onOpened(mAdapterId);
    }

    @Override
    public void onAdVideoBarClick() {
        mControllerListener.onClicked(mAdapterId);
    }

    @Override
    public void onAdClose() {
        // A close resets the status to NULL. The stored ad stays referenced, but isReady is false,
        // so a new load is needed before showing again.
        mStatus = "NULL";
        mControllerListener.onClosed(mAdapterId, false);
    }

    /**
     * Completion needs no action; the reward arrives through onRewardVerify and the end of the
     * show through onAdClose.
     */
    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onVideoError() {
        // Playback errors are reported as show failures with an empty code and message. The show
        // is over, so the status leaves SHOW.
        mStatus = "NULL";
        mControllerListener.onShowFailed(mAdapterId, "", "");
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        // A reward is reported only when the verification flag is set, whatever its amount and
        // name.
        if (rewardVerify) mControllerListener.onRewarded(mAdapterId);
    }

    @Override
    public void onSkippedVideo() {
    }

    @Override
    public void onError(int code, String message) {
        // A load failure keeps the int code as its decimal string, e.g. 3 becomes "3", both in the
        // field and in the listener call.
        mStatus = "FAILED";
        mErrorCode = ""+code;
        mErrorMessage = message;
        mControllerListener.onLoadFailed(mAdapterId, ""+code, message);
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        // The ad is stored before the status becomes READY, so a show requested from onLoaded
        // finds it.
        mPangleRewardedVideoAd = ad;
        mStatus = "READY";
        mControllerListener.onLoaded(mAdapterId);
    }

    /**
     * Caching completion is not tracked; the ad counts as ready from onRewardVideoAdLoad onward.
     */
    @Override
    public void onRewardVideoCached() {
    }
}
