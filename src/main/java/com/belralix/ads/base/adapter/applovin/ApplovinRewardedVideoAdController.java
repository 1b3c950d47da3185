/*
 * Wraps an AppLovin rewarded video behind the AdapterController status contract. loadAd sets
 * status LOAD and posts a zone-id or token request to the UI thread. adReceived or
 * failedToReceiveAd then store the ad or the error code, move to READY or FAILED and notify the
 * ControllerListener. showAd plays the held ad on the UI thread, clears it and moves to SHOW, and
 * adHidden goes back to NULL. A reward is reported only when playback ends fully watched.
 */
package com.belralix.ads.base.adapter.applovin;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

import java.util.Map;

public class ApplovinRewardedVideoAdController implements AppLovinAdLoadListener,
        AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener,
        AppLovinAdDisplayListener, AppLovinAdClickListener, AdapterController {
    private static final String TAG = "SPXBase ALVideo";
    private Activity mActivity;
    private Context mContext;
    private ControllerListener mControllerListener;

    private String mMediationName;
    private String mAdapterVersion;

    private String mAdapterId;
    private String mErrorCode;
    private String mErrorMessage;
    /**
     * Holds one of the AD_STATUS_* values. It starts as NULL and is only assigned constants, so
     * the is* checks call equals on it directly.
     */
    private String mStatus;

    /**
     * The ad from the last adReceived callback. It is cleared on show or on a new load, so one
     * loaded ad plays at most once.
     */
    @Nullable
    AppLovinAd mApplovinRewardedVideoAd;

    /**
     * activity must be non-null. Loads use its application context, and the activity shows the
     * ad and posts work to the UI thread.
     */
    public ApplovinRewardedVideoAdController(String adapterId, Activity activity,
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
        // Skipped when no ad is held, e.g. showAd before adReceived or a second showAd after one
        // load. The status is then left unchanged.
        if (mApplovinRewardedVideoAd != null) {
            // This object serves as each of the four listeners that show takes (reward, video
            // playback, display and click), so every SDK callback below comes back here.
            AppLovinIncentivizedInterstitial
                    .create(mContext)
                    .show(mApplovinRewardedVideoAd, mActivity, this, this, this,
                            this);
            // Clearing the ad together with moving to SHOW makes isReady false, so a repeated
            // showAd does nothing until the next successful load.
            mApplovinRewardedVideoAd = null;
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
        if (mApplovinRewardedVideoAd != null) {
            mApplovinRewardedVideoAd = null;
        }
        AppLovinSdk.getInstance(mContext).getAdService()
                .loadNextAdForZoneId(pid, this);
    }

    // Update status and start loading ad
    @Override
    public void loadAd(final String pid) {
        // Old errors are cleared and the status becomes LOAD on the calling thread before the
        // request is posted. This makes isLoading true at once, while the SDK call runs later on
        // the UI thread.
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
        if (mApplovinRewardedVideoAd != null) {
            mApplovinRewardedVideoAd = null;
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
        // Acts only while the status is SHOW, so a close already reported by adHidden, which
        // resets the status to NULL, is not reported twice. The true flag distinguishes this
        // forced close from the normal false one.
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
    public void adClicked(AppLovinAd ad) {
        mControllerListener.onClicked(mAdapterId);
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        mControllerListener.onOpened(mAdapterId);
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        // Goes to NULL rather than READY because the ad was dropped when shown, so another loadAd
        // must succeed before the next show.
        mStatus = AD_STATUS_NULL;
        mControllerListener.onClosed(mAdapterId, false);
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        mApplovinRewardedVideoAd = ad;
        mStatus = AD_STATUS_READY;
        mControllerListener.onLoaded(mAdapterId);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        mStatus = AD_STATUS_FAILED;
        // The numeric code is stored as its decimal string, e.g. -1 becomes "-1". The message is
        // empty because this callback carries no text.
        mErrorCode = "" + errorCode;
        mErrorMessage = "";
        mControllerListener.onLoadFailed(mAdapterId, "" + errorCode, "");
    }

    /**
     * The reward-service callbacks from here through validationRequestFailed take no action. The
     * listener hears of a reward only through videoPlaybackEnded.
     */
    @Override
    public void userDeclinedToViewAd(AppLovinAd ad) {
    }

    @Override
    public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
    }

    @Override
    public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
    }

    @Override
    public void userRewardRejected(AppLovinAd ad,
                                   Map<String, String> response) {
    }

    @Override
    public void validationRequestFailed(AppLovinAd ad, int errorCode) {
    }

    /**
     * Start of playback is not reported, because the display event already triggers onOpened.
     */
    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed,
                                   boolean fullyWatched) {
        // Only a complete view rewards. Playback stopped at, say, 95 percent has fullyWatched
        // false and sends no onRewarded, whatever percentViewed says.
        if (fullyWatched) mControllerListener.onRewarded(mAdapterId);
    }
}
