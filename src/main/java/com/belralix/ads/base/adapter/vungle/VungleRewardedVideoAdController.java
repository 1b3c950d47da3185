/*
 * Drives a Vungle rewarded video for one placement through AdapterController. loadAd and showAd
 * post their work to the activity's UI thread, and the SDK callbacks write mStatus and notify the
 * ControllerListener under the adapter id. The status checks read only mStatus. Beyond the
 * interstitial flow, it grants a reward when playback completes.
 */
package com.belralix.ads.base.adapter.vungle;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleRewardedVideoAdController implements AdapterController {

    private static final String TAG = "SPXBase VungleVideo";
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

    /**
     * Starts in status NULL with no placement; a load has to run before a show, because _showAd
     * checks the placement that _loadAd stores.
     */
    public VungleRewardedVideoAdController(String adapterId, Activity activity, ControllerListener controllerListener) {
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

        // A placement that cannot be played yet is skipped silently: there is no listener call and
        // the status is left as it was.
        if (Vungle.canPlayAd(mPlacementId)) {
            Vungle.playAd(mPlacementId, null, new PlayAdCallback() {
                @Override
                public void onAdStart(String id) {
                    mControllerListener.onOpened(mAdapterId);
                }

                @Override
                public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                    // When playback ends, the click is reported first, then the reward when
                    // completed is true, then the status becomes NULL and the close is reported; a
                    // played but incomplete ad closes without onRewarded.
                    if (isCTAClicked) {
                        mControllerListener.onClicked(mAdapterId);
                    }
                    if (completed) {
                        mControllerListener.onRewarded(mAdapterId);
                    }
                    mStatus = "NULL";
                    mControllerListener.onClosed(mAdapterId, false);
                }

                @Override
                public void onError(String id, VungleException exception) {

                    // Show errors set the status to NULL, not FAILED, and are not stored in the
                    // error fields, which keep the values from the last load.
                    mStatus = "NULL";
                    mControllerListener.onShowFailed(mAdapterId, "" + exception.getExceptionCode(), exception.getLocalizedMessage());
                }
            });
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
        // Without an initialized SDK no request is made and no callback will come, so the status
        // stays LOAD.
        if (Vungle.isInitialized()) {
            mPlacementId = pid;

            Vungle.loadAd(mPlacementId, new LoadAdCallback() {

                @Override
                public void onAdLoad(String placementId) {
                    mStatus = "READY";
                    mControllerListener.onLoaded(mAdapterId);
                }

                @Override
                public void onError(String id, VungleException exception) {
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
