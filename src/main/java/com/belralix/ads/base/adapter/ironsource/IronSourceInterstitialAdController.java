/*
 * Drives one IronSource demand-only interstitial for a placement ID behind the AdapterController
 * interface. loadAd records the placement and asks the SDK to load it on the UI thread. The SDK's
 * global callbacks are fanned out by the factory to all interstitial controllers; each one arrives
 * here and is ignored unless its placement ID matches the stored one, and a matching callback
 * updates the status string and notifies the ControllerListener. The status moves from NULL to
 * LOAD, then to READY or FAILED, to SHOW on a successful show, and back to NULL on close or show
 * failure.
 */
package com.belralix.ads.base.adapter.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public class IronSourceInterstitialAdController implements ISDemandOnlyInterstitialListener, AdapterController {

    private static final String TAG = "SPXBase ISInterst";

    private String mAdapterId;
    private Activity mActivity;

    private ControllerListener mControllerListener;
    private String mStatus;

    /**
     * Null until the first posted load runs; callbacks compare against it, and because
     * equals(null) is false, any callback that arrives before a load is ignored.
     */
    private String mPlacementId;

    private String mErrorCode;
    private String mErrorMessage;

    private String mMediationName;
    private String mAdapterVersion;

    public IronSourceInterstitialAdController(String adapterId, Activity activity, ControllerListener controllerListener) {
        mActivity = activity;
        mControllerListener = controllerListener;
        mStatus = "NULL";
        mAdapterId = adapterId;
    }

    @Override
    public void setMediationName(String mediationName) {
        mMediationName = mediationName;
    }
    @Override
    public void setAdapterVersion(String adapterVersion) {
        mAdapterVersion = adapterVersion;
    }

    /**
     * Readiness is asked of the SDK by placement ID rather than read from the local status; if the
     * ad is not ready, nothing happens and the status is unchanged.
     */
    private void _showAd() {
        if (IronSource.isISDemandOnlyInterstitialReady(mPlacementId)) {
            IronSource.showISDemandOnlyInterstitial(mPlacementId);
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

    private void _loadAd(String placementId) {
        // The placement is stored before the SDK load, so the matching ready or failed callback
        // passes the filter.
        mPlacementId = placementId;
        IronSource.loadISDemandOnlyInterstitial(mPlacementId);
    }

    @Override
    public void loadAd(String pid) {
        mErrorCode = null;
        mErrorMessage = null;

        // LOAD is set on the caller's thread before the post, so isLoading is true at once.
        mStatus = "LOAD";
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadAd(pid);
            }
        });
    }

    @Override
    public void loadAd(String pid, String bid) {
        mErrorCode = null;
        mErrorMessage = null;
    }

    @Override
    public boolean isReady() {
        return mStatus.equals("READY");
    }

    @Override
    public boolean isFailed() {
        return mStatus.equals("FAILED");
    }

    @Override
    public boolean isLoading() {
        return mStatus.equals("LOAD");
    }

    @Override
    public boolean isPlaying() {
        return mStatus.equals("SHOW");
    }

    /**
     * Only while SHOW: it resets to NULL and reports a close flagged true, unlike the SDK close
     * callback, which passes false.
     */
    @Override
    public void fixUnexpectedShutdown() {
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
    public void onInterstitialAdReady(String placementId) {
        // Filters by placement: two controllers loaded with the same placement ID would both react
        // to this callback.
        if (!placementId.equals(mPlacementId)) return;
        mStatus = "READY";
        mControllerListener.onLoaded(mAdapterId);
    }

    @Override
    public void onInterstitialAdLoadFailed(String placementId, IronSourceError ironSourceError) {
        if (!placementId.equals(mPlacementId)) return;
        mStatus = "FAILED";
        // The error code is stored as its decimal string, and the same values are forwarded
        // through onLoadFailed.
        mErrorCode = ""+ironSourceError.getErrorCode();
        mErrorMessage = ironSourceError.getErrorMessage();
        mControllerListener.onLoadFailed(mAdapterId, ""+ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
    }

    @Override
    public void onInterstitialAdOpened(String placementId) {
        if (!placementId.equals(mPlacementId)) return;
        mControllerListener.onOpened(mAdapterId);
    }

    @Override
    public void onInterstitialAdClosed(String placementId) {
        if (!placementId.equals(mPlacementId)) return;
        mStatus = "NULL";
        mControllerListener.onClosed(mAdapterId, false);
    }

    @Override
    public void onInterstitialAdShowFailed(String placementId, IronSourceError ironSourceError) {
        if (!placementId.equals(mPlacementId)) return;
        // A show failure ends the show and leaves the error fields unchanged.
        mStatus = "NULL";
        mControllerListener.onShowFailed(mAdapterId, ""+ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
    }

    @Override
    public void onInterstitialAdClicked(String placementId) {
        if (!placementId.equals(mPlacementId)) return;
        mControllerListener.onClicked(mAdapterId);
    }

}
