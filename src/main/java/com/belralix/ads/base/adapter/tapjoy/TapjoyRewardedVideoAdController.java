/*
 * Drives a Tapjoy placement as a rewarded video for one adapter id, with the same load and show
 * flow as the interstitial controller. loadAd fetches a placement with this object as its listener
 * and requests content, with optional mediation and auction data from JSON. showAd shows ready
 * content once and drops the placement. On dismiss, the controller queries the Tapjoy currency
 * balance and reports onRewarded when that query succeeds. A string status field shared by all
 * methods records NULL, LOAD, READY, FAILED or SHOW, and SDK calls run on the UI thread.
 */
package com.belralix.ads.base.adapter.tapjoy;

import android.app.Activity;
import android.util.Log;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;

import org.json.JSONObject;

public class TapjoyRewardedVideoAdController implements AdapterController, TJPlacementListener {
    private static final String TAG = "SPXBase TJVideo";

    private Activity mActivity;
    private ControllerListener mControllerListener;

    private String mStatus;
    private String mErrorCode;
    private String mErrorMessage;
    private String mAdapterVersion;
    private String mMediationName;
    private String mAdapterId;

    /**
     * Placement from the last load. It is cleared when shown, so every show needs a fresh load.
     */
    TJPlacement mTapjoyRewardedVideoAd;

    public TapjoyRewardedVideoAdController(String adapterId, Activity activity, ControllerListener listener) {
        mActivity = activity;
        mControllerListener = listener;
        mStatus = "NULL";
        mAdapterId = adapterId;
    }

    public void setMediationName(String name) {mMediationName = name;}
    public void setAdapterVersion(String version) { mAdapterVersion = version; }

    /**
     * Shows only when a placement exists and its content is ready. Otherwise the call is silently
     * skipped and the status is unchanged.
     */
    private void _showAd() {
        if (mTapjoyRewardedVideoAd != null && mTapjoyRewardedVideoAd.isContentReady()) {
            mTapjoyRewardedVideoAd.showContent();
            mTapjoyRewardedVideoAd = null;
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
     * Plain load with no mediation or auction data; the placement is fetched again by id with this
     * object as its listener.
     */
    private void _loadAd(String pid) {
        Tapjoy.setActivity(mActivity);

        mTapjoyRewardedVideoAd = Tapjoy.getPlacement(pid, this);
        mTapjoyRewardedVideoAd.requestContent();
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

    /**
     * The mediation name and adapter version set through the setters are sent with this request,
     * so those setters must run before loadAd.
     */
    private void _loadAd(String pid, String json) {
        Tapjoy.setActivity(mActivity);

        mTapjoyRewardedVideoAd = Tapjoy.getPlacement(pid, this);
        mTapjoyRewardedVideoAd.setMediationName(mMediationName);
        mTapjoyRewardedVideoAd.setAdapterVersion(mAdapterVersion);
        HashMap<String, String> auctionData = new HashMap<>();
        try {
            // Both values are read before either is put, so invalid JSON or a missing "id" or
            // "ext_data" leaves the auction map empty. The error is logged and the request is
            // still made with the empty map.
            JSONObject root = new JSONObject(json);
            String id = root.getString("id");
            String ext_data = root.getString("ext_data");
            auctionData.put("id", id);
            auctionData.put("ext_data", ext_data);
        }
        catch (Exception ex) {
            Log.e(TAG, "Failed to parse json", ex);
        }
        mTapjoyRewardedVideoAd.setAuctionData(auctionData);
        mTapjoyRewardedVideoAd.requestContent();

    }

    /**
     * The status becomes LOAD and old errors are cleared before the auction load is posted to the
     * UI thread.
     */
    public void loadAd(final String pid, final String json) {
        mErrorCode = null;
        mErrorMessage = null;
        mStatus = "LOAD";
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadAd(pid, json);
            }
        });
    }

    public boolean isReady() { return mStatus.equals("READY"); }
    public boolean isFailed() { return mStatus.equals("FAILED"); }
    public boolean isLoading() { return mStatus.equals("LOAD"); }
    public boolean isPlaying() { return mStatus.equals("SHOW"); }

    /**
     * If the status is still SHOW because no dismiss arrived, resets it to NULL and reports
     * onClosed with true, unlike the false of a normal dismiss.
     */
    public void fixUnexpectedShutdown() {
        if (isPlaying()) {
            mStatus = "NULL";
            mControllerListener.onClosed(mAdapterId, true);
        }
    }

    public String getErrorCode() { return mErrorCode; }
    public String getErrorMessage() { return mErrorMessage; }
    public String getStatus() { return mStatus; }

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
        // Content not available after a successful request is a load failure with an empty code
        // and message. Otherwise the controller waits for onContentReady.
        if (!tjPlacement.isContentAvailable()) {
            mStatus = "FAILED";
            mErrorCode = "";
            mErrorMessage = "";
            mControllerListener.onLoadFailed(mAdapterId, "", "");
        }
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        mStatus = "FAILED";
        // The int error code is stored and reported as its decimal string, e.g. 3 becomes "3".
        mErrorCode = ""+tjError.code;
        mErrorMessage = tjError.message;
        mControllerListener.onLoadFailed(mAdapterId, ""+tjError.code, tjError.message);
    }

    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        // READY is set only here, once content has arrived; isReady stays false after
        // onRequestSuccess alone.
        mStatus = "READY";
        mControllerListener.onLoaded(mAdapterId);
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        mControllerListener.onOpened(mAdapterId);
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        // The status and close are reported first, so the listener sees onClosed before any
        // onRewarded from the balance query below.
        mStatus = "NULL";
        mControllerListener.onClosed(mAdapterId, false);
        // The reward depends on a successful currency balance response, not on onRewardRequest,
        // which does nothing here.
        Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
            @Override
            public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
                Log.d(TAG, "getCurrencyBalance returned " + currencyName + ":" + balance);
                // onRewarded fires whatever the returned balance and currency name are, even a
                // balance of 0. A failed query only logs, so no reward is reported.
                mControllerListener.onRewarded(mAdapterId);
            }

            @Override
            public void onGetCurrencyBalanceResponseFailure(String error) {
                Log.d(TAG, "getCurrencyBalance error: " + error);
            }
        });
    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {

    }

    /**
     * Reward requests are ignored; rewards come only through the balance query on dismiss.
     */
    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {

    }

    @Override
    public void onClick(TJPlacement tjPlacement) {
        mControllerListener.onClicked(mAdapterId);
    }
}
