/*
 * Wraps an AppLovin interstitial behind the AdapterController status contract. loadAd sets status
 * LOAD and posts a zone-id or token request to the UI thread. The SDK then calls adReceived or
 * failedToReceiveAd, which store the ad or the error, move to READY or FAILED and notify the
 * ControllerListener. showAd renders the held ad on the UI thread, drops it and moves to SHOW, and
 * adHidden returns the status to NULL.
 */
package com.belralix.ads.base.adapter.applovin;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public class ApplovinInterstitialAdController implements AppLovinAdLoadListener,
        AppLovinAdDisplayListener, AppLovinAdClickListener,
        AdapterController {
    private static final String TAG = "SPXBase ALInterst";
    private Activity mActivity;
    private Context mContext;
    private ControllerListener mControllerListener;

    private String mMediationName;
    private String mAdapterVersion;

    private String mAdapterId;
    private String mErrorCode;
    private String mErrorMessage;
    /**
     * Holds one of the AD_STATUS_* values. It is set to NULL in the constructor and only ever
     * assigned constants afterwards, so the is* checks call equals on it directly.
     */
    private String mStatus;

    /**
     * The ad from the last adReceived callback. It is cleared when shown or when a new load
     * starts, so each loaded ad is rendered at most once.
     */
    @Nullable
    AppLovinAd mApplovinInterstitialAd;

    /**
     * activity must be non-null. Loads use its application context, and the activity shows the
     * ad and posts work to the UI thread.
     */
    public ApplovinInterstitialAdController(String adapterId, Activity activity,
                                            ControllerListener controllerListener) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mControllerListener = controllerListener;
        mStatus = AD_STATUS_NULL;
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

    private void _showAd() {
        // Does nothing when no ad is held, for example if showAd runs before adReceived or runs
        // twice after one load. The status then keeps its previous value.
        if (mApplovinInterstitialAd != null) {
            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd
                    .create(AppLovinSdk.getInstance(mContext), mActivity);
            interstitialAd.setAdDisplayListener(this);
            interstitialAd.setAdClickListener(this);
            interstitialAd.showAndRender(mApplovinInterstitialAd);
            // After this, isReady is false and a further showAd does nothing until another load
            // succeeds.
            mApplovinInterstitialAd = null;
            mStatus = AD_STATUS_SHOW;
        }
    }

    // Show Ad in UI Thread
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
        if (mApplovinInterstitialAd != null) {
            mApplovinInterstitialAd = null;
        }
        AppLovinSdk.getInstance(mContext).getAdService()
                .loadNextAdForZoneId(pid, this);
    }

    // Update status and start loading ad
    @Override
    public void loadAd(final String pid) {
        // Old errors are cleared and the status becomes LOAD on the calling thread before the
        // request is posted. This makes isLoading true at once, even though the SDK call runs
        // later on the UI thread.
        mErrorCode = null;
        mErrorMessage = null;
        mStatus = AD_STATUS_LOAD;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadAd(pid);
            }
        });
    }

    private void _loadAd(String pid, String token) {
        if (mApplovinInterstitialAd != null) {
            mApplovinInterstitialAd = null;
        }
        // Requests by ad token alone; pid is not passed to the ad service on this path.
        AppLovinSdk.getInstance(mContext).getAdService()
                .loadNextAdForAdToken(token, this);
    }

    // Update status and start loading ad
    @Override
    public void loadAd(final String pid, final String token) {
        mErrorCode = null;
        mErrorMessage = null;
        mStatus = AD_STATUS_LOAD;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadAd(pid, token);
            }
        });
    }

    @Override
    public boolean isReady() {
        return mStatus.equals(AD_STATUS_READY);
    }

    @Override
    public boolean isFailed() {
        return mStatus.equals(AD_STATUS_FAILED);
    }

    @Override
    public boolean isLoading() {
        return mStatus.equals(AD_STATUS_LOAD);
    }

    @Override
    public boolean isPlaying() {
        return mStatus.equals(AD_STATUS_SHOW);
    }

    @Override
    public void fixUnexpectedShutdown() {
        // Acts only in the SHOW state, so a close already reported by adHidden is not reported
        // again. The true flag marks this forced close.
        if (isPlaying()) {
            mStatus = AD_STATUS_NULL;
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
    public void adReceived(AppLovinAd ad) {
        mApplovinInterstitialAd = ad;
        mStatus = AD_STATUS_READY;
        mControllerListener.onLoaded(mAdapterId);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        mStatus = AD_STATUS_FAILED;
        // The numeric code becomes its decimal string, e.g. -1 gives "-1". The message is empty
        // because the callback supplies none.
        mErrorCode = "" + errorCode;
        mErrorMessage = "";
        mControllerListener.onLoadFailed(mAdapterId, "" + errorCode, "");
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        mControllerListener.onOpened(mAdapterId);
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        // Returns to NULL rather than READY because the ad reference was dropped at show time, so
        // a new loadAd is needed before the next show.
        mStatus = AD_STATUS_NULL;
        mControllerListener.onClosed(mAdapterId, false);
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        mControllerListener.onClicked(mAdapterId);
    }
}
