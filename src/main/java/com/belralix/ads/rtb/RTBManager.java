/*
 * Coordinates real-time-bidding ad loading for two ad types, rewarded video and interstitial, each
 * held in its own Controller. Callers register per-network placement IDs through
 * setAdapterPlacementId and then call init. init builds both controllers, initializes Bidding Kit
 * and starts a bid-token fetch; the token callback hands each configured network's token and
 * placement ID to the matching controller and starts loading. Load, failure, close and reward
 * events from the ad layer go to the controller whose ad type string matches, as do readiness
 * queries and show requests. Placement IDs and tokens stay in the singleton, so reload can rebuild
 * the controllers from them.
 */
package com.belralix.ads.rtb;

import android.app.Activity;
import android.util.Log;

import com.facebook.biddingkit.bridge.BiddingKit;
import com.belralix.ads.base.BaseConfig;
import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.rtb.base.BidTokenCallback;
import com.belralix.ads.rtb.base.BidTokenTask;
import com.belralix.ads.rtb.base.Controller;

import org.json.JSONException;
import org.json.JSONObject;

public class RTBManager {
    private final static String TAG = "SPXRTB Manager";

    /**
     * Created lazily by getInstance; the second null check inside the class lock ensures only one
     * caller creates it.
     */
    private static RTBManager instance;

    private Activity mActivity;
    /**
     * Controller for the "REWARDED_VIDEO" ad type; null until init runs, and replaced with a fresh
     * instance by every init and reload.
     */
    Controller mRewardedVideo;
    /**
     * Controller for the "INTERSTITIAL" ad type, with the same lifecycle as mRewardedVideo.
     */
    Controller mInterstitial;

    /**
     * Placement IDs per network and ad type, filled by setAdapterPlacementId; a null value means
     * that network is not given to the controller for that ad type.
     */
    private String mFacebookRewardedVideoPlacementId;
    private String mTapjoyRewardedVideoPlacementId;
    private String mApplovinRewardedVideoPlacementId;
    private String mFacebookInterstitialPlacementId;
    private String mTapjoyInterstitialPlacementId;
    private String mApplovinInterstitialPlacementId;

    /**
     * Bid tokens stored by the BidTokenCallback in init; reload reuses them without a new fetch,
     * so they stay null until that callback has run.
     */
    private String mFacebookBidToken;
    private String mTapjoyBidToken;
    private String mApplovinBidToken;

    /**
     * False from the start of init until the token callback has configured and started loading
     * both controllers; destroy clears it and reload sets it.
     */
    private boolean mIsInitialized;

    private RTBManager() {

    }

    public static RTBManager getInstance() {
        if (instance == null) {
            synchronized (RTBManager.class) {
                if (instance == null) {
                    instance = new RTBManager();
                }
            }
        }
        return instance;
    }

    /////////////////////////
    // Setter
    /////////////////////////
    private void setFacebookPlacementId(String rewardedVideoPlacementId, String interstitialPlacementId) {
        mFacebookRewardedVideoPlacementId = rewardedVideoPlacementId;
        mFacebookInterstitialPlacementId = interstitialPlacementId;
    }

    private void setApplovinPlacementId(String rewardedVideoPlacementId, String interstitialPlacementId) {
        mApplovinRewardedVideoPlacementId = rewardedVideoPlacementId;
        mApplovinInterstitialPlacementId = interstitialPlacementId;
    }

    private void setTapjoyPlacementId(String rewardedVideoPlacementId, String interstitialPlacementId) {
        mTapjoyRewardedVideoPlacementId = rewardedVideoPlacementId;
        mTapjoyInterstitialPlacementId = interstitialPlacementId;
    }

    /**
     * Names are matched case-sensitively against "facebook", "TapJoy" and "applovin"; any other
     * name stores nothing but is still logged. adapterName must be non-null because equals is
     * called on it. The IDs are only read when controllers are configured, in the init token
     * callback or in reload, so this must run before those.
     */
    public void setAdapterPlacementId(String adapterName, String rewardedVideoPlacementId, String interstitialPlacementId) {
        if (adapterName.equals("facebook")) {
            setFacebookPlacementId(rewardedVideoPlacementId, interstitialPlacementId);
        } else if (adapterName.equals("TapJoy")) {
            setTapjoyPlacementId(rewardedVideoPlacementId, interstitialPlacementId);
        } else if (adapterName.equals("applovin")) {
            setApplovinPlacementId(rewardedVideoPlacementId, interstitialPlacementId);
        }

        Log.d(TAG, "setAdapterPlacementId:" + adapterName + "/" + rewardedVideoPlacementId + "/" + interstitialPlacementId);
    }

    /////////////////////////
    // Initialize
    /////////////////////////
    public void init(Activity activity, long sleepTime, int consecutiveFailCount, long consecutiveFailSleepTime, long loadTimeout,
                     double guaranteedPrice, boolean is_cents, boolean fb_2cents, boolean al_2cents, boolean tj_2cents) {
        // Both controllers are built before the token task starts so the callback can configure
        // them; they receive identical settings and differ only in the ad type string.
        mActivity = activity;
        mIsInitialized = false;
        mRewardedVideo = new Controller();
        mRewardedVideo.init(mActivity, "REWARDED_VIDEO", sleepTime, consecutiveFailCount, consecutiveFailSleepTime, loadTimeout,
                            guaranteedPrice, is_cents, fb_2cents, al_2cents, tj_2cents);
        mInterstitial = new Controller();
        mInterstitial.init(mActivity, "INTERSTITIAL", sleepTime, consecutiveFailCount, consecutiveFailSleepTime, loadTimeout,
                           guaranteedPrice, is_cents, fb_2cents, al_2cents, tj_2cents);

        // Captured as finals so the token callback can pass them to setFacebook and setTapjoy;
        // applovin needs no key here.
        final String facebook_appid = BaseConfig.getToken("sphinx.ads.sdk.key.facebook");
        final String tapjoy_sdk_key = BaseConfig.getToken("sphinx.ads.sdk.key.tapjoy");

        Log.d(TAG, "facebook app id:" + facebook_appid);
        Log.d(TAG, "tapjoy sdk key:" + tapjoy_sdk_key);

        // Initialize Bidding Kit
        BiddingKit.init(mActivity.getApplicationContext());
        // Bidding Kit's debug mode follows the SDK-wide debug flag.
        BiddingKit.setDebugBuild(SphinxAdsBase.getInstance().debugEnabled());

        // For each ad type, every network with a non-null placement ID is handed its token. For
        // example, after only setAdapterPlacementId("facebook", "rv1", null), mRewardedVideo gets
        // setFacebook and mInterstitial gets no network. Loading starts after configuration, and
        // the manager is marked initialized last.
        BidTokenTask bidTokenTask = new BidTokenTask(mActivity.getApplicationContext(), new BidTokenCallback() {
            @Override
            public void onBidTokenReady(String applovin, String facebook, String tapjoy) {
                mApplovinBidToken = applovin;
                mFacebookBidToken = facebook;
                mTapjoyBidToken = tapjoy;

                if (mFacebookRewardedVideoPlacementId != null) {
                    mRewardedVideo.setFacebook(mFacebookBidToken, mFacebookRewardedVideoPlacementId, facebook_appid);
                }
                if (mApplovinRewardedVideoPlacementId != null) {
                    mRewardedVideo.setApplovin(mApplovinBidToken, mApplovinRewardedVideoPlacementId);
                }
                if (mTapjoyRewardedVideoPlacementId != null) {
                    mRewardedVideo.setTapjoy(mTapjoyBidToken, mTapjoyRewardedVideoPlacementId, tapjoy_sdk_key);
                }

                if (mFacebookInterstitialPlacementId != null) {
                    mInterstitial.setFacebook(mFacebookBidToken, mFacebookInterstitialPlacementId, facebook_appid);
                }
                if (mApplovinInterstitialPlacementId != null) {
                    mInterstitial.setApplovin(mApplovinBidToken, mApplovinInterstitialPlacementId);
                }
                if (mTapjoyInterstitialPlacementId != null) {
                    mInterstitial.setTapjoy(mTapjoyBidToken, mTapjoyInterstitialPlacementId, tapjoy_sdk_key);
                }

                mRewardedVideo.load();
                mInterstitial.load();
                mIsInitialized = true;
            }
        });
        bidTokenTask.execute();
    }

    /**
     * Clears every placement ID, so a later reload configures no networks unless
     * setAdapterPlacementId is called again; bid tokens are kept. Both controllers are
     * dereferenced, so init must have run.
     */
    public void destroy() {
        mIsInitialized = false;

        mFacebookRewardedVideoPlacementId = null;
        mFacebookInterstitialPlacementId = null;

        mTapjoyRewardedVideoPlacementId = null;
        mTapjoyInterstitialPlacementId = null;

        mApplovinRewardedVideoPlacementId = null;
        mApplovinInterstitialPlacementId = null;

        mRewardedVideo.destroy();
        mInterstitial.destroy();
    }

    public void reload(long sleepTime, int consecutiveFailCount, long consecutiveFailSleepTime, long loadTimeout,
                       double guaranteedPrice, boolean is_cents, boolean fb_2cents, boolean al_2cents, boolean tj_2cents) {
        // Rebuilds both controllers with new settings and configures them within this call from
        // the stored placement IDs and bid tokens, without a new token fetch. mActivity comes from
        // init, so init must run first.
        mRewardedVideo = new Controller();
        mRewardedVideo.init(mActivity, "REWARDED_VIDEO", sleepTime, consecutiveFailCount, consecutiveFailSleepTime, loadTimeout,
                            guaranteedPrice, is_cents, fb_2cents, al_2cents, tj_2cents);
        mInterstitial = new Controller();
        mInterstitial.init(mActivity, "INTERSTITIAL", sleepTime, consecutiveFailCount, consecutiveFailSleepTime, loadTimeout,
                           guaranteedPrice, is_cents, fb_2cents, al_2cents, tj_2cents);

        final String facebook_appid = BaseConfig.getToken("sphinx.ads.sdk.key.facebook");
        final String tapjoy_sdk_key = BaseConfig.getToken("sphinx.ads.sdk.key.tapjoy");

        if (mFacebookRewardedVideoPlacementId != null) {
            mRewardedVideo.setFacebook(mFacebookBidToken, mFacebookRewardedVideoPlacementId, facebook_appid);
        }
        if (mApplovinRewardedVideoPlacementId != null) {
            mRewardedVideo.setApplovin(mApplovinBidToken, mApplovinRewardedVideoPlacementId);
        }
        if (mTapjoyRewardedVideoPlacementId != null) {
            mRewardedVideo.setTapjoy(mTapjoyBidToken, mTapjoyRewardedVideoPlacementId, tapjoy_sdk_key);
        }

        if (mFacebookInterstitialPlacementId != null) {
            mInterstitial.setFacebook(mFacebookBidToken, mFacebookInterstitialPlacementId, facebook_appid);
        }
        if (mApplovinInterstitialPlacementId != null) {
            mInterstitial.setApplovin(mApplovinBidToken, mApplovinInterstitialPlacementId);
        }
        if (mTapjoyInterstitialPlacementId != null) {
            mInterstitial.setTapjoy(mTapjoyBidToken, mTapjoyInterstitialPlacementId, tapjoy_sdk_key);
        }

        mRewardedVideo.load();
        mInterstitial.load();
        mIsInitialized = true;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /////////////////////////
    // Reward Video
    /////////////////////////
    public boolean isRewardedVideoReady() {
        return mRewardedVideo.isReady();
    }

    /**
     * Same check as isRewardedVideoReady, but the result is also reported to SAdjust: the ready
     * adapter and placement when ready, otherwise the literal string "null" for both.
     */
    public boolean isRewardedVideoReadySendEvent() {
        boolean ready = mRewardedVideo.isReady();
        if (ready) {
            SAdjust.getInstance().adCheckReady("REWARDED_VIDEO", mRewardedVideo.getReadyAdapter(), mRewardedVideo.getReadyPlacementId(), true);
        } else {
            SAdjust.getInstance().adCheckReady("REWARDED_VIDEO", "null", "null", false);
        }

        return ready;
    }

    /**
     * The request is reported to SAdjust on every call; the ad is shown only if the controller is
     * ready at that moment, and otherwise nothing more happens.
     */
    public void rewardedVideoShow(String displayId) {
        SAdjust.getInstance().adRequest("REWARDED_VIDEO", displayId);

        if (mRewardedVideo.isReady()) {
            mRewardedVideo.showAd(displayId);
        }
    }

    /////////////////////////
    // Interstitial
    /////////////////////////
    public boolean isInterstitialReady() {
        return mInterstitial.isReady();
    }

    /**
     * Interstitial counterpart of isRewardedVideoReadySendEvent, with the same reporting rules.
     */
    public boolean isInterstitialReadySendEvent() {
        boolean ready = mInterstitial.isReady();
        if (ready) {
            SAdjust.getInstance().adCheckReady("INTERSTITIAL", mInterstitial.getReadyAdapter(), mInterstitial.getReadyPlacementId(), true);
        } else {
            SAdjust.getInstance().adCheckReady("INTERSTITIAL", "null", "null", false);
        }

        return ready;
    }

    /**
     * Reports the request every time and shows only when ready, as for rewarded video.
     */
    public void interstitialShow(String displayId) {
        SAdjust.getInstance().adRequest("INTERSTITIAL", displayId);

        if (mInterstitial.isReady()) {
            mInterstitial.showAd(displayId);
        }
    }

    ////////////////////////////////////
    // Internal Publish
    ////////////////////////////////////
    public void setWaterfallLayer(String adType, String adapterName, String placementId, int partitionNumber, int layerNumber, double cpm, boolean ready) {
        // The null checks drop layer data that arrives before init. An adType matching neither
        // string is ignored.
        if (adType.equals("REWARDED_VIDEO") && mRewardedVideo != null) {
            mRewardedVideo.setWaterfallLayer(adType, adapterName, placementId, partitionNumber, layerNumber, cpm, ready);
        }
        if (adType.equals("INTERSTITIAL") && mInterstitial != null) {
            mInterstitial.setWaterfallLayer(adType, adapterName, placementId, partitionNumber, layerNumber, cpm, ready);
        }
    }

    /**
     * Routes by the adType string and ignores any other value. Unlike setWaterfallLayer, this and
     * the event methods below dereference the controllers directly, so they assume init has run.
     */
    public void onLoaded(String adapterName, String adType) {
        if (adType.equals("REWARDED_VIDEO")) {
            mRewardedVideo.onLoaded(adapterName, adType);
        } else if (adType.equals("INTERSTITIAL")) {
            mInterstitial.onLoaded(adapterName, adType);
        }
    }

    public void onLoadFailed(String adapterName, String adType) {
        if (adType.equals("REWARDED_VIDEO")) {
            mRewardedVideo.onLoadFailed(adapterName, adType);
        } else if (adType.equals("INTERSTITIAL")) {
            mInterstitial.onLoadFailed(adapterName, adType);
        }
    }

    public void onClose(String adapterName, String adType, boolean fixed) {
        if (adType.equals("REWARDED_VIDEO")) {
            mRewardedVideo.onClose(adapterName, adType, fixed);
        } else if (adType.equals("INTERSTITIAL")) {
            mInterstitial.onClose(adapterName, adType, fixed);
        }
    }

    /**
     * Rewards are routed by ad type like the other events, including for "INTERSTITIAL".
     */
    public void onRewarded(String adapterName, String adType) {
        if (adType.equals("REWARDED_VIDEO")) {
            mRewardedVideo.onRewarded(adapterName, adType);
        } else if (adType.equals("INTERSTITIAL")) {
            mInterstitial.onRewarded(adapterName, adType);
        }
    }

    /////////////////////////
    // Get Additional Info
    /////////////////////////
    public String getReadyInfo(String adType) {
        // ad_type is "1" for "REWARDED_VIDEO" and "2" for any other value. If the adapter or
        // placement ID is null, which includes an unrecognized adType, ready is false and both
        // fields hold the string "null". For example, if the controller reports adapter "facebook"
        // and placement "p1", the result has ready true, ad_type "1", ad_network_id "facebook" and
        // ad_placement_id "p1".
        String adapter = null;
        String placementId = null;
        if (adType.equals("REWARDED_VIDEO")) {
            adapter = mRewardedVideo.getReadyAdapter();
            placementId = mRewardedVideo.getReadyPlacementId();
        } else if (adType.equals("INTERSTITIAL")) {
            adapter = mInterstitial.getReadyAdapter();
            placementId = mInterstitial.getReadyPlacementId();
        }

        JSONObject jsonObject = new JSONObject();

        boolean ready = true;
        if (adapter == null || placementId == null) {
            ready = false;
            adapter = "null";
            placementId = "null";
        }
        try {
            jsonObject.put("ready", ready);
            jsonObject.put("ad_type", adType.equals("REWARDED_VIDEO") ? "1" : "2");
            jsonObject.put("ad_network_id", adapter);
            jsonObject.put("ad_placement_id", placementId);
        } catch (JSONException e) {
            // A failed put makes the method return null instead of a JSON string.
            return null;
        }

        return String.valueOf(jsonObject);
    }
}
