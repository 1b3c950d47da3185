/*
 * Drives a Vungle interstitial for one placement through the AdapterController interface and
 * forwards SDK results to a ControllerListener under the adapter id. loadAd and showAd post their
 * work to the activity's UI thread, and the SDK's load and play callbacks then update mStatus.
 * isReady, isFailed, isLoading and isPlaying all read mStatus, so they reflect what this
 * controller has recorded rather than a fresh query to the SDK.
 */
package com.belralix.ads.base.adapter.vungle;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleInterstitialAdController implements AdapterController {

    private static final String TAG = "SPXBase VungleInterst";
    private String mMediationName;
    private String mAdapterVersion;
    private ControllerListener mControllerListener;
    private Activity mActivity;
    private String mErrorCode;
    private String mErrorMessage;
    /**
     * Holds one of the literals NULL, LOAD, READY, SHOW or FAILED and is never Java null, so the
     * equals checks cannot throw.
     */
    private String mStatus;
    private String mAdapterId;
    private String mPlacementId;

    public VungleInterstitialAdController(String adapterId, Activity activity, ControllerListener controllerListener) {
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
        // When canPlayAd is false the call does nothing: no listener event and no status change.
        if (Vungle.canPlayAd(mPlacementId)){
        Vungle.playAd(mPlacementId, null, new PlayAdCallback() {

            @Override
            public void onAdStart(String placementId) {
                mControllerListener.onOpened(mAdapterId);
            }

            @Override
            public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                // A click is reported before the close, so the listener sees onClicked and then
                // onClosed; the completed flag plays no part for interstitials.
                if (isCTAClicked) {
                    mControllerListener.onClicked(mAdapterId);
                }
                mStatus = "NULL";
                mControllerListener.onClosed(mAdapterId, false);
            }

            @Override
            public void onError(String placementId, VungleException exception) {
                // A play error resets the status to NULL rather than FAILED and leaves mErrorCode
                // and mErrorMessage unchanged, so the error reaches the caller only through
                // onShowFailed.
                mStatus = "NULL";
                mControllerListener.onShowFailed(mAdapterId, "" + exception.getExceptionCode(), exception.getLocalizedMessage());
            }
        });
        // Set once playAd returns, so isPlaying is true until onAdEnd or onError resets the
        // status.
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

    private void _loadAd(String pid) {
        // If the SDK is not initialized, nothing is requested and no listener call follows, so the
        // status stays LOAD and the placement id keeps its previous value.
        if (Vungle.isInitialized()) {
            mPlacementId = pid;

            Vungle.loadAd(mPlacementId, new LoadAdCallback() {

                @Override
                public void onAdLoad(String placementId) {
                    mStatus = "READY";
                    mControllerListener.onLoaded(mAdapterId);
                }

                @Override
                public void onError(String placementId, VungleException exception) {
                    mStatus = "FAILED";
                    // String concatenation turns the SDK's error code into the String form that
                    // getErrorCode and the listener use.
                    mErrorCode = "" + exception.getExceptionCode();
                    mErrorMessage = exception.getLocalizedMessage();
                    mControllerListener.onLoadFailed(mAdapterId, "" + exception.getExceptionCode(), exception.getLocalizedMessage());
                }
            });
        }
    }


    @Override
    public void loadAd(String pid) {
        mErrorCode = null;
        mErrorMessage = null;
        // The status becomes LOAD on the caller's thread, so isLoading is true before the posted
        // load has run.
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
        return (mStatus.equals("READY"));
    }

    @Override
    public boolean isFailed() {
        return (mStatus.equals("FAILED"));
    }

    @Override
    public boolean isLoading() {
        return (mStatus.equals("LOAD"));
    }

    @Override
    public boolean isPlaying() {
        return mStatus.equals("SHOW");
    }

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
}
