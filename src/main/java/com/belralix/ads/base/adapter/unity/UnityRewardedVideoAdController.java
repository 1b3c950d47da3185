/*
 * Wraps Unity Ads rewarded video for one placement behind the AdapterController interface and
 * reports events to a ControllerListener under the adapter id. loadAd and showAd move their SDK
 * calls onto the activity's UI thread. A load result comes either at once from the SDK's placement
 * state or later through the IUnityAdsListener callbacks. isReady, isLoading and isFailed query
 * the SDK's placement state live, while mStatus is a separate text label read only by isPlaying
 * and getStatus.
 */
package com.belralix.ads.base.adapter.unity;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityRewardedVideoAdController implements IUnityAdsListener, AdapterController {

    private static final String TAG = "SPXBase UnityVideo";
    private String mMediationName;
    private String mAdapterVersion;
    private ControllerListener mControllerListener;
    private Activity mActivity;
    private String mErrorCode;
    private String mErrorMessage;
    /**
     * Holds one of the literals NULL, LOAD, READY, SHOW or FAILED and is never Java null, so the
     * equals call in isPlaying cannot throw.
     */
    private String mStatus;
    private String mAdapterId;
    /**
     * Assigned only in _loadAd, on the UI thread; the state queries and the callback filters all
     * key on it, so a later load switches which placement they follow.
     */
    private String mPlacementId;

    public UnityRewardedVideoAdController(String adapterId, Activity activity, ControllerListener controllerListener) {
        mActivity = activity;
        mControllerListener = controllerListener;
        mStatus = "NULL";
        this.mAdapterId = adapterId;
    }

    @Override
    public void setMediationName(String mediationName) {
        mMediationName = mediationName;
    }


    @Override
    public void setAdapterVersion(String adapterVersion) {
        mAdapterVersion = adapterVersion;
    }

    private void _showAd() {
        // When the placement is not ready, nothing happens: there is no listener call and the
        // status keeps its previous value.
        if (UnityAds.isReady(mPlacementId)) {
            UnityAds.show(mActivity, mPlacementId);
            mStatus = "SHOW";
        }
    }


    @Override
    public void showAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _showAd();
            }
        });
    }

    /**
     * The field must be set first because isReady and isFailed query the SDK by it. While the
     * placement is waiting or not available nothing is reported here, and onUnityAdsReady reports
     * the load later.
     */
    private void _loadAd(String pid) {
        mPlacementId = pid;
        if (isReady()) {
            mStatus = "READY";
            mControllerListener.onLoaded(mAdapterId);
        } else {
            if (isFailed()) {
                mStatus = "FAILED";
                // The SDK state gives no error detail, so the fields get empty strings, unlike the
                // null that loadAd sets.
                mErrorCode = "";
                mErrorMessage = "";
                mControllerListener.onLoadFailed(mAdapterId, "", "");
            }
        }
    }


    @Override
    public void loadAd(String pid) {
        // Errors are cleared and the status set to LOAD on the calling thread, before the posted
        // load runs, so getStatus reports LOAD at once.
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

    @Override
    public void loadAd(String pid, String token) {
        mErrorCode = null;
        mErrorMessage = null;
    }

    @Override
    public boolean isReady() {
        return (UnityAds.getPlacementState(mPlacementId) == UnityAds.PlacementState.READY);
    }

    @Override
    public boolean isFailed() {
        // Any placement state other than not available, ready or waiting counts as a failure
        return (UnityAds.getPlacementState(mPlacementId) != UnityAds.PlacementState.NOT_AVAILABLE
                && UnityAds.getPlacementState(mPlacementId) != UnityAds.PlacementState.READY
                && UnityAds.getPlacementState(mPlacementId) != UnityAds.PlacementState.WAITING);
    }

    @Override
    public boolean isLoading() {
        return (UnityAds.getPlacementState(mPlacementId) == UnityAds.PlacementState.WAITING);
    }

    @Override
    public boolean isPlaying() {
        return mStatus.equals("SHOW");
    }

    @Override
    public void fixUnexpectedShutdown() {
        // Acts only while the status is SHOW, after a show started and before onUnityAdsFinish
        // reset it; it passes true to onClosed, where the normal finish passes false.
        if (isPlaying()) {
            mStatus = "NULL";
            mControllerListener.onClosed(mAdapterId, true);
        }
    }

    @Override
    public String getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        // Callbacks for other placements return early; before any load mPlacementId is null and
        // equals(null) is false, so every callback is ignored.
        if (!placementId.equals(mPlacementId)) {
            return;
        }
        // Reports loads whose placement was still waiting when _loadAd checked it.
        mStatus = "READY";
        mControllerListener.onLoaded(mAdapterId);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (!placementId.equals(mPlacementId)) {
            return;
        }
        mControllerListener.onOpened(mAdapterId);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        if (!placementId.equals(mPlacementId)) {
            return;
        }
        // Only COMPLETED grants the reward. Every finish state ends with status "NULL" and a
        // close, so ERROR reports a show failure and then a close.
        if (finishState == UnityAds.FinishState.COMPLETED) {
            mControllerListener.onRewarded(mAdapterId);
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
            // skipped: no reward
        } else if (finishState == UnityAds.FinishState.ERROR) {
            mStatus = "FAILED";
            mErrorCode = "";
            mErrorMessage = "";
            mControllerListener.onShowFailed(mAdapterId, "", "");
        }
        mStatus = "NULL";
        mControllerListener.onClosed(mAdapterId, false);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

    }
}
