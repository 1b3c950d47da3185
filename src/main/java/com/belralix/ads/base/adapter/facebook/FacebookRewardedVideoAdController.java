/*
 * Wraps one rewarded video from the Facebook ads SDK behind the AdapterController interface and
 * relays the SDK's callbacks to a ControllerListener, tagged with the adapter ID. Callers load
 * with loadAd, poll the is* methods and then call showAd; loading and showing run on the
 * activity's UI thread, with this object set as the ad's listener. The status string goes from
 * NULL to LOAD, then to READY or FAILED, to SHOW on a successful show, and back to NULL when the
 * video closes. Completion of the video is reported separately as a reward.
 */
package com.belralix.ads.base.adapter.facebook;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public class FacebookRewardedVideoAdController implements RewardedVideoAdListener, AdapterController {
    private static final String TAG = "SPXBase FBVideo";

    private String mAdapterId;
    private Activity mActivity;
    private Context mContext;

    @Nullable
    RewardedVideoAd mFacebookRewardedVideoAd;

    private ControllerListener mControllerListener;
    /**
     * Holds one of "NULL", "LOAD", "READY", "FAILED" or "SHOW"; the is* methods compare against
     * these exact strings.
     */
    private String mStatus;

    private String mErrorCode;
    private String mErrorMessage;

    private String mMediationName;
    private String mAdapterVersion;

    public FacebookRewardedVideoAdController(String adapterId, Activity activity, ControllerListener controllerListener) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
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
     * Shows only when an ad object exists and the SDK reports it loaded; otherwise nothing
     * happens, the status is left unchanged and no listener call is made.
     */
    private void _showAd() {
        if (mFacebookRewardedVideoAd != null && mFacebookRewardedVideoAd.isAdLoaded()) {
            mFacebookRewardedVideoAd.show();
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
     * Destroys any earlier ad before creating a new one, so only one SDK ad object is held and a
     * reload discards a ready ad.
     */
    private void _loadAd(String placementId) {
        if (mFacebookRewardedVideoAd != null) {
            mFacebookRewardedVideoAd.destroy();
            mFacebookRewardedVideoAd = null;
        }
        mFacebookRewardedVideoAd = new RewardedVideoAd(mContext, placementId);

        RewardedVideoAd.RewardedVideoLoadAdConfig config = mFacebookRewardedVideoAd.buildLoadAdConfig()
                .withAdListener(this)
                .build();
        mFacebookRewardedVideoAd.loadAd(config);
    }

    @Override
    public void loadAd(String pid) {
        mErrorCode = null;
        mErrorMessage = null;

        // LOAD is set on the caller's thread before the post, so isLoading is true immediately,
        // before the SDK object is built.
        mStatus = "LOAD";
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadAd(pid);
            }
        });
    }

    /**
     * Same as the single-argument load, but the bid string is added to the load config.
     */
    private void _loadAd(String placementId, String bid) {
        if (mFacebookRewardedVideoAd != null) {
            mFacebookRewardedVideoAd.destroy();
            mFacebookRewardedVideoAd = null;
        }
        mFacebookRewardedVideoAd = new RewardedVideoAd(mContext, placementId);

        RewardedVideoAd.RewardedVideoLoadAdConfig config = mFacebookRewardedVideoAd.buildLoadAdConfig()
                .withAdListener(this)
                .withBid(bid)
                .build();
        mFacebookRewardedVideoAd.loadAd(config);
    }

    @Override
    public void loadAd(String pid, String bid) {
        mErrorCode = null;
        mErrorMessage = null;

        mStatus = "LOAD";
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadAd(pid, bid);
            }
        });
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
     * Only while SHOW: it resets to NULL and reports a close flagged true, whereas
     * onRewardedVideoClosed reports false.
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
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * The reward is reported when the video completes and leaves the status unchanged; the later
     * close callback is what returns it to NULL.
     */
    @Override
    public void onRewardedVideoCompleted() {
        mControllerListener.onRewarded(mAdapterId);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        mStatus = "FAILED";
        // The code becomes a decimal string; it is stored for the getters and also forwarded
        // through onLoadFailed.
        mErrorCode = ""+adError.getErrorCode();
        mErrorMessage = adError.getErrorMessage();
        mControllerListener.onLoadFailed(mAdapterId, ""+adError.getErrorCode(), adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        mStatus = "READY";
        mControllerListener.onLoaded(mAdapterId);
    }

    @Override
    public void onAdClicked(Ad ad) {
        mControllerListener.onClicked(mAdapterId);
    }

    @Override
    public void onRewardedVideoClosed() {
        mStatus = "NULL";
        mControllerListener.onClosed(mAdapterId, false);
    }
}
