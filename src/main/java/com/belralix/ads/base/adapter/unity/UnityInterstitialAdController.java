/*
 * Wraps a Unity Ads interstitial placement behind AdapterController. loadAd records the placement
 * id and reports at once when the SDK already has that placement ready or failed; otherwise it
 * waits for the SDK's ready event, which reaches this object through the list kept by
 * UnityAdControllerFactory. showAd asks the SDK to show the placement and marks the status "SHOW",
 * and the start and finish events then report the open and the close. The ready, failed and
 * loading checks ask the SDK directly, while getStatus and isPlaying use the locally kept status.
 */
package com.belralix.ads.base.adapter.unity;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityInterstitialAdController implements IUnityAdsListener, AdapterController {

    private static final String TAG = "SPXBase UnityInterst";

    private String mAdapterId;
    /**
     * Null until the first loadAd runs; until then the event handlers below ignore every event,
     * because placementId.equals(null) is false.
     */
    private String mPlacementId;
    private ControllerListener mControllerListener;
    private String mStatus;
    private Activity mActivity;
    private String mErrorCode;
    private String mErrorMessage;
    private String mMediationName;
    private String mAdapterVersion;

    public UnityInterstitialAdController(final String adapterId, final Activity activity, final ControllerListener controllerListener) {
        mActivity = activity;
        mControllerListener = controllerListener;
        mStatus = "NULL";
        mAdapterId = adapterId;
    }

    public void setMediationName(final String mediationName) {
        mMediationName = mediationName;
    }

    public void setAdapterVersion(final String adapterVersion) {
        mAdapterVersion = adapterVersion;
    }

    private void _showAd() {
        // If the placement is not ready, the show is dropped without a status change or any
        // listener event.
        if (UnityAds.isReady(mPlacementId)) {
            UnityAds.show(mActivity, mPlacementId);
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

    /**
     * When the placement state is WAITING or NOT_AVAILABLE, neither branch runs, the status stays
     * "LOAD", and the result arrives later through onUnityAdsReady.
     */
    private void _loadAd(final String pid) {
        mPlacementId = pid;
        if (isReady()) {
            mStatus = "READY";
            mControllerListener.onLoaded(mAdapterId);
        } else if (isFailed()) {
            mStatus = "FAILED";
            // The placement state carries no failure details, so both values are empty strings.
            mErrorCode = "";
            mErrorMessage = "";
            mControllerListener.onLoadFailed(mAdapterId, mErrorCode, mErrorMessage);
        }
    }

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

    public void loadAd(final String pid, final String payload) {
        // no rtb
        mErrorCode = null;
        mErrorMessage = null;
    }

    public boolean isReady() {
        return UnityAds.getPlacementState(mPlacementId) == UnityAds.PlacementState.READY;
    }

    /**
     * True for any placement state other than NOT_AVAILABLE, READY and WAITING, so NOT_AVAILABLE
     * counts as neither failed nor ready.
     */
    public boolean isFailed() {
        return UnityAds.getPlacementState(mPlacementId) != UnityAds.PlacementState.NOT_AVAILABLE &&
               UnityAds.getPlacementState(mPlacementId) != UnityAds.PlacementState.READY &&
               UnityAds.getPlacementState(mPlacementId) != UnityAds.PlacementState.WAITING;
    }

    /**
     * Reads the SDK state, so it can disagree with getStatus, which may still say "LOAD" after the
     * SDK state has changed.
     */
    public boolean isLoading() {
        return UnityAds.getPlacementState(mPlacementId) == UnityAds.PlacementState.WAITING;
    }

    public boolean isPlaying() {
        return mStatus.equals("SHOW");
    }

    /**
     * The status is still "SHOW" only when a show began and no finish event followed; this method
     * reports that close with the true flag and resets the status.
     */
    public void fixUnexpectedShutdown() {
        if (isPlaying()) {
            mStatus = "NULL";
            mControllerListener.onClosed(mAdapterId, true);
        }
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getStatus() {
        return mStatus;
    }

    @Override
    public void onUnityAdsReady(final String placementId) {
        if (!placementId.equals(mPlacementId))
            return;
        // Runs on every ready event for this placement, whether or not a load is pending.
        mStatus = "READY";
        mControllerListener.onLoaded(mAdapterId);
    }

    @Override
    public void onUnityAdsStart(final String placementId) {
        if (!placementId.equals(mPlacementId))
            return;
        mControllerListener.onOpened(mAdapterId);
    }

    @Override
    public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState finishState) {
        if (!placementId.equals(mPlacementId))
            return;
        // Every finish state ends with status "NULL" and onClosed(false). On ERROR, onShowFailed
        // is reported before the close.
        if (finishState == UnityAds.FinishState.COMPLETED) {
            // this is for rewarded only
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
            // this is for rewarded only
        } else if (finishState == UnityAds.FinishState.ERROR) {
            mStatus = "FAILED";
            mErrorCode = "";
            mErrorMessage = "";
            mControllerListener.onShowFailed(mAdapterId, mErrorCode, mErrorMessage);
        }
        mStatus = "NULL";
        mControllerListener.onClosed(mAdapterId, false);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {

    }
}
