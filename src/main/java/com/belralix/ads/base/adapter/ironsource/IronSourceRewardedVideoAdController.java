/*
 * Wraps IronSource demand-only rewarded video for one adapter id, keeping a string status that
 * moves from NULL to LOAD, then to READY or FAILED, then to SHOW and back to NULL, and forwarding
 * each SDK event to the ControllerListener under that adapter id. loadAd and showAd post their SDK
 * calls to the activity's UI thread with runOnUiThread. Status and error fields are set on the
 * calling thread before that. The SDK callbacks compare against the placement id recorded by the
 * last load. The is* methods and getStatus read the same status field that the callbacks write.
 */
package com.belralix.ads.base.adapter.ironsource;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public class IronSourceRewardedVideoAdController implements ISDemandOnlyRewardedVideoListener, AdapterController {
    private static final String TAG = "SPXBase ISVideo";

    private Activity mActivity;
    @Nullable private ControllerListener mControllerListener;

    /**
     * Holds one of "NULL", "LOAD", "READY", "FAILED" or "SHOW". The is* methods compare it with
     * equals, so any new value must match those literals exactly.
     */
    private String mStatus;
    /**
     * Set only by a load failure and cleared to null by each loadAd call, so after a successful
     * load getErrorCode returns null.
     */
    private String mErrorCode;
    private String mErrorMessage;
    private String mAdapterVersion;
    private String mMediationName;
    private String mAdapterId;
    /**
     * Recorded when the UI-thread load runs, not when loadAd is called. A callback that arrives
     * before that is compared against the previously loaded placement, or against null before any
     * load.
     */
    private String mPlacementId;

    public IronSourceRewardedVideoAdController(String adapterId, Activity activity, ControllerListener listener) {
        mActivity = activity;
        mControllerListener = listener;
        mStatus = "NULL";
        mAdapterId = adapterId;
    }

    public void setMediationName(String name) {mMediationName = name;}
    public void setAdapterVersion(String version) { mAdapterVersion = version; }

    /**
     * Shows only if the SDK reports the placement available. Otherwise nothing happens, no
     * callback fires and the status keeps its value.
     */
    private void _showAd() {
        if (IronSource.isISDemandOnlyRewardedVideoAvailable(mPlacementId)) {
            IronSource.showISDemandOnlyRewardedVideo(mPlacementId);;
            mStatus = "SHOW";
        }
    }

    /**
     * Posts to the UI thread and returns at once; the status becomes SHOW only later, inside
     * _showAd.
     */
    public void showAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _showAd();
            }
        });
    }

    private void _loadAd(String pid) {
        mPlacementId = pid;

        IronSource.loadISDemandOnlyRewardedVideo(pid);
    }

    /**
     * The status is set to LOAD synchronously, so isLoading is true as soon as this returns,
     * although the SDK load runs later on the UI thread. The error fields are cleared so a failure
     * from an earlier load is not reported again.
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
     * Recovers a show that never delivered a close event. If the status is still SHOW, it resets
     * to NULL and reports onClosed with true; the normal close path passes false. In any other
     * status it does nothing.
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
    public void onRewardedVideoAdLoadSuccess(String placementId) {
        // Events for a placement other than the one last loaded are dropped here and in each
        // callback below.
        if (!placementId.equals(mPlacementId)) {
            return;
        }
        mStatus = "READY";
        mControllerListener.onLoaded(mAdapterId);
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String placementId, IronSourceError error) {
        if (!placementId.equals(mPlacementId)) {
            return;
        }
        mStatus = "FAILED";
        // The int code becomes its decimal string, e.g. 7 becomes "7". The same string goes to the
        // stored field and to the listener.
        mErrorCode = ""+error.getErrorCode();
        mErrorMessage = error.getErrorMessage();
        mControllerListener.onLoadFailed(mAdapterId, ""+error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public void onRewardedVideoAdOpened(String placementId) {
        if (!placementId.equals(mPlacementId)) {
            return;
        }
        // The status is not touched here; it already became SHOW when the show was started.
        mControllerListener.onOpened(mAdapterId);
    }

    @Override
    public void onRewardedVideoAdClosed(String placementId) {
        if (!placementId.equals(mPlacementId)) {
            return;
        }
        // A normal close returns the status to NULL, so isReady is false and a new loadAd is
        // needed before the next show.
        mStatus = "NULL";
        mControllerListener.onClosed(mAdapterId, false);
    }

    @Override
    public void onRewardedVideoAdShowFailed(String placementId, IronSourceError error) {
        if (!placementId.equals(mPlacementId)) {
            return;
        }
        // A show failure ends the show.
        mStatus = "NULL";
        mControllerListener.onShowFailed(mAdapterId, ""+error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public void onRewardedVideoAdClicked(String placementId) {
        if (!placementId.equals(mPlacementId)) {
            return;
        }
        mControllerListener.onClicked(mAdapterId);
    }

    @Override
    public void onRewardedVideoAdRewarded(String placementId) {
        if (!placementId.equals(mPlacementId)) {
            return;
        }
        // Reward and click events only reach the listener; they leave the status unchanged.
        mControllerListener.onRewarded(mAdapterId);
    }
}
