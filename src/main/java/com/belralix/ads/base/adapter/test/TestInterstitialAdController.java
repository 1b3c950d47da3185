/*
 * Simulates an interstitial ad without a real ad network: TestUtil.loadAd performs each load, and
 * its callback result drives a string status that the is-methods read. loadAd clears earlier
 * errors and marks the status "LOAD" on the calling thread, then runs the request on the UI
 * thread. The result sets "READY" or "FAILED" and notifies the ControllerListener. showAd, also
 * run on the UI thread, consumes a "READY" status and reports an open and a close at once, so each
 * successful load allows one show.
 */
package com.belralix.ads.base.adapter.test;

import android.app.Activity;
import android.content.Context;

import com.belralix.ads.base.TestUtil;
import com.belralix.ads.base.Util;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.belralix.ads.base.listener.TestListener;

public class TestInterstitialAdController implements AdapterController {

    private static final String TAG = "SPXBase TestInterst";

    private String mPackageName;
    private String mAppId;
    private String mAndroidId;
    private String mGAID;
    private String mCountry;
    private String mAdapterId;
    private String mAdapter;
    /**
     * In this class it is set only to "NULL", "LOAD", "READY" or "FAILED"; the status checks and
     * getStatus read it.
     */
    private String mStatus;
    private Activity mActivity;
    private Context mContext;
    private ControllerListener mControllerListener;
    /**
     * Null from the start of each load until a load fails, then it holds the code passed to the
     * TestUtil callback, as mErrorMessage holds the message.
     */
    private String mErrorCode;
    private String mErrorMessage;
    private String mMediationName;
    private String mAdapterVersion;

    public TestInterstitialAdController(final String packageName, final String appId, final String androidId, final String gaid, final String adapterId, final String adapterName, final Activity activity, final ControllerListener controllerListener) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mControllerListener = controllerListener;
        mStatus = "NULL";
        mAdapterId = adapterId;
        mPackageName = packageName;
        mAppId = appId;
        mAndroidId = androidId;
        mGAID = gaid;
        mCountry = Util.getCountryCode(mActivity.getApplicationContext());
        mAdapter = adapterName;
    }

    public void setMediationName(final String mediationName) {
        mMediationName = mediationName;
    }

    public void setAdapterVersion(final String adapterVersion) {
        mAdapterVersion = adapterVersion;
    }

    private void _showAd() {
        // If no load has succeeded since the last show, the call does nothing and no listener
        // event fires.
        if (mStatus.equals("READY")) {
            // The status is reset before the callbacks, so a listener that calls loadAd from
            // onOpened or onClosed keeps its "LOAD" status instead of having it overwritten
            // afterwards.
            mStatus = "NULL";
            mControllerListener.onOpened(mAdapterId);
            // The false flag marks a normal close; fixUnexpectedShutdown passes true instead.
            mControllerListener.onClosed(mAdapterId, false);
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
     * pid is forwarded unchanged with the format "Interstitial". The callback may come later, and
     * whichever outcome it reports replaces the "LOAD" status.
     */
    private void _loadAd(final String pid) {
        // The "Waterfall" load passes an empty string where the "RTB" load passes the payload.
        TestUtil.loadAd(mCountry, mPackageName, mAppId, mAndroidId, mGAID, mAdapterId, mAdapter, "Waterfall", "Interstitial", pid, "", new TestListener() {
            @Override
            public void onResult(final boolean success, final String errorCode, final String errorMessage) {
                if (success) {
                    mStatus = "READY";
                    mControllerListener.onLoaded(mAdapterId);
                } else {
                    mStatus = "FAILED";
                    mErrorCode = errorCode;
                    mErrorMessage = errorMessage;
                    mControllerListener.onLoadFailed(mAdapterId, errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * The status is set here before the posted load runs, so isLoading is already true when this
     * returns, and errors from a previous failure are cleared at the same moment.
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

    private void _loadAd(final String pid, final String payload) {
        // Same as the waterfall load, but tagged "RTB" and passing the payload.
        TestUtil.loadAd(mCountry, mPackageName, mAppId, mAndroidId, mGAID, mAdapterId, mAdapter, "RTB", "Interstitial", pid, payload, new TestListener() {
            @Override
            public void onResult(final boolean success, final String errorCode, final String errorMessage) {
                if (success) {
                    mStatus = "READY";
                    mControllerListener.onLoaded(mAdapterId);
                } else {
                    mStatus = "FAILED";
                    mErrorCode = errorCode;
                    mErrorMessage = errorMessage;
                    mControllerListener.onLoadFailed(mAdapterId, errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Follows the same order as the waterfall loadAd, but the posted work sends the payload
     * through the RTB path.
     */
    public void loadAd(final String pid, final String payload) {
        mErrorCode = null;
        mErrorMessage = null;
        mStatus = "LOAD";
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadAd(pid, payload);
            }
        });
    }

    public boolean isReady() {
        return mStatus.equals("READY");
    }

    public boolean isFailed() {
        return mStatus.equals("FAILED");
    }

    public boolean isLoading() {
        return mStatus.equals("LOAD");
    }

    public boolean isPlaying() {
        return mStatus.equals("SHOW");
    }

    public void fixUnexpectedShutdown() {
        if (isPlaying()) {
            mStatus = "NULL";
            mControllerListener.onClosed(mAdapterId, true);
        }
    }

    /**
     * Only meaningful after isFailed returns true; during a load and after a success it stays null
     * because loadAd cleared it.
     */
    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getStatus() {
        return mStatus;
    }
}
