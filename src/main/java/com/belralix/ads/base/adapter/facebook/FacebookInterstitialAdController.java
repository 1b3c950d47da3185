/*
 * Wraps one interstitial from the Facebook ads SDK behind the AdapterController interface and
 * relays the SDK's callbacks to a ControllerListener, tagged with the adapter ID. Callers start
 * with loadAd, poll isReady, isLoading, isFailed or isPlaying, then call showAd. Load and show
 * work is posted to the activity's UI thread, and the controller registers itself as the ad's
 * listener so that SDK callbacks drive the status. The status is one string that moves from NULL
 * to LOAD, then to READY or FAILED, to SHOW, and back to NULL on dismiss; the last error code and
 * message stay readable until the next load clears them.
 */
package com.belralix.ads.base.adapter.facebook;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public class FacebookInterstitialAdController implements InterstitialAdListener, AdapterController {
    private static final String TAG = "SPXBase FBInterst";

    private String mAdapterId;
    private Activity mActivity;
    /**
     * The application context, not the activity, is what gets handed to each SDK ad object.
     */
    private Context mContext;

    @Nullable
    InterstitialAd mFacebookInterstitialAd;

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

    public FacebookInterstitialAdController(String adapterId, Activity activity, ControllerListener controllerListener) {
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
     * happens, the status stays as it was and no listener call is made.
     */
    private void _showAd() {
        if (mFacebookInterstitialAd != null && mFacebookInterstitialAd.isAdLoaded()) {
            mFacebookInterstitialAd.show();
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
     * Destroys any earlier ad before building a new one, so the controller holds at most one SDK
     * ad object and a reload replaces whatever was ready.
     */
    private void _loadAd(String placementId) {
        if (mFacebookInterstitialAd != null) {
            mFacebookInterstitialAd.destroy();
            mFacebookInterstitialAd = null;
        }
        mFacebookInterstitialAd = new InterstitialAd(mContext, placementId);

        InterstitialAd.InterstitialLoadAdConfig config = mFacebookInterstitialAd.buildLoadAdConfig()
                .withAdListener(this)
                .build();

        mFacebookInterstitialAd.loadAd(config);
    }

    @Override
    public void loadAd(String pid) {
        mErrorCode = null;
        mErrorMessage = null;

        // The status becomes LOAD on the calling thread before the load is posted, so isLoading is
        // already true when this returns, even before the SDK object exists.
        mStatus = "LOAD";
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadAd(pid);
            }
        });
    }

    /**
     * Works like the single-argument load, except that the bid string is passed into the load
     * config.
     */
    private void _loadAd(String placementId, String bid) {
        if (mFacebookInterstitialAd != null) {
            mFacebookInterstitialAd.destroy();
            mFacebookInterstitialAd = null;
        }
        mFacebookInterstitialAd = new InterstitialAd(mContext, placementId);

        InterstitialAd.InterstitialLoadAdConfig config = mFacebookInterstitialAd.buildLoadAdConfig()
                .withAdListener(this)
                .withBid(bid)
                .build();

        mFacebookInterstitialAd.loadAd(config);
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
     * Covers a show that ended without a dismiss callback: only while SHOW, it resets to NULL and
     * reports a close with the flag true, where the normal dismiss path passes false.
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
    public void onInterstitialDisplayed(Ad ad) {
        mControllerListener.onOpened(mAdapterId);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        mStatus = "NULL";
        mControllerListener.onClosed(mAdapterId, false);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        mStatus = "FAILED";
        // The integer code is turned into a string by concatenation; the same code and message are
        // stored for the getters and forwarded as a load failure.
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
    public void onLoggingImpression(Ad ad) {

    }

}
