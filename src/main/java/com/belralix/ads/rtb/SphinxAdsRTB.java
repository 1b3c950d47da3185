/*
 * Public entry point for the RTB ad flow. Callers chain setup of the activity, debug flags,
 * adapters, placement IDs and listener, then call build, which hands control to SphinxAdsBase and
 * wires its callbacks to RTBManager. When SphinxAdsBase reports success, RTBManager is initialized
 * with RTB settings read from Config, and then the app listener is told the SDK is ready. Close
 * and reward events reach the app listener with the most recent display ID before RTBManager sees
 * them. The remaining API methods delegate to RTBManager or SphinxAdsBase.
 */
package com.belralix.ads.rtb;

import android.app.Activity;

import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;
import com.belralix.ads.rtb.listener.RTBListener;
import com.belralix.ads.waterfall.base.Config;

public class SphinxAdsRTB {
    /**
     * Created lazily under the class lock and shared by all callers.
     */
    private static SphinxAdsRTB instance;
    private Activity mActivity;

    private RTBListener mRTBListener;
    private String mClientVersion;
    private boolean mInitializeAdjust;
    /**
     * Display ID from the latest show call; it is attached to every later reward and close
     * callback, so after overlapping shows the callbacks carry the most recent ID.
     */
    private String mDisplayId;

    private SphinxAdsRTB() {

    }

    public static SphinxAdsRTB getInstance() {
        if (instance == null) {
            synchronized (SphinxAdsRTB.class) {
                if (instance == null) {
                    instance = new SphinxAdsRTB();
                }
            }
        }
        return instance;
    }

    /////////////////////////////
    // Setup
    /////////////////////////////
    public SphinxAdsRTB createRTB(Activity activity, String appId, String clientVersion, boolean initializeAdjust) {
        // Must be called before build, which does nothing while the activity is unset. Adjust
        // initialization waits for build through the stored flag.
        mActivity = activity;
        mClientVersion = clientVersion;
        mInitializeAdjust = initializeAdjust;

        SphinxAdsBase.getInstance().createAdapter(activity, appId);
        return this;
    }

    public SphinxAdsRTB setDebugEnabled(boolean enabled, String androidId, String gaid) {
        SphinxAdsBase.getInstance().setDebugEnabled(enabled, androidId, gaid);
        return this;
    }

    public SphinxAdsRTB addAdapter(String adapterName) {
        SphinxAdsBase.getInstance().addAdapter(adapterName);
        return this;
    }

    public SphinxAdsRTB setAdapterPlacementId(String adapterName, String rewardedVideoPlacementId, String interstitialPlacementId) {
        RTBManager.getInstance().setAdapterPlacementId(adapterName, rewardedVideoPlacementId, interstitialPlacementId);
        return this;
    }

    public SphinxAdsRTB setListener(RTBListener listener) {
        mRTBListener = listener;
        return this;
    }

    /**
     * Both listeners are registered before SphinxAdsBase.build is called at the end, so they are
     * in place when it runs.
     */
    public void build() {
        if (mActivity == null) {
            return;
        }

        // SAdjust.init runs only if requested in createRTB, but setConfig runs on every build.
        if (mInitializeAdjust) {
            SAdjust.getInstance().init(mActivity, SphinxAdsBase.getInstance().debugEnabled());
        }
        SAdjust.getInstance().setConfig(mClientVersion, "null", SphinxAdsBase.getInstance().debugEnabled());

        SphinxAdsBase.getInstance().setBuilderListener(new BuilderListener() {
            @Override
            public void onSuccess() {
                // The nine RTB settings are read from Config at this moment. The app listener is
                // notified right after init returns, while RTBManager's own initialized flag may
                // still be false until its bid tokens arrive.
                RTBManager.getInstance().init(mActivity, Config.getInstance().getRTBSleepTime(),
                        Config.getInstance().getRTBConsecutiveFailCount(), Config.getInstance().getRTBConsecutiveFailSleepTime(),
                        Config.getInstance().getRTBLoadTimeout(), Config.getInstance().getRTBGuaranteedPrice(),
                        Config.getInstance().getRTBIsCents(), Config.getInstance().getRTBFacebook2Cents(),
                        Config.getInstance().getRTBApplovin2Cents(), Config.getInstance().getRTBTapjoy2Cents());

                if (mRTBListener != null) {
                    mRTBListener.onSdkInitialized();
                }
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });

        // Only the overloads without partition and layer indices forward anything; the indexed
        // overloads and both onShow variants do nothing in this flow.
        SphinxAdsBase.getInstance().setManagerListener(new ManagerListener() {
            @Override
            public void onClose(String adapterName, String adType, String placementId, boolean fixed) {
                if (mRTBListener != null) {
                    mRTBListener.onClosed(mDisplayId, adapterName, adType, placementId, fixed);
                }

                RTBManager.getInstance().onClose(adapterName, adType, fixed);
            }

            @Override
            public void onClose(String adapterName, String adType, String placementId, int partitionIndex, int layerIndex, boolean fixed) {

            }

            @Override
            public void onLoadFailed(String adapterName, String adType, String placementId) {
                RTBManager.getInstance().onLoadFailed(adapterName, adType);
            }

            @Override
            public void onLoadFailed(String adapterName, String adType, String placementId, int partitionIndex, int layerIndex) {

            }

            @Override
            public void onLoaded(String adapterName, String adType, String placementId) {
                RTBManager.getInstance().onLoaded(adapterName, adType);
            }

            @Override
            public void onLoaded(String adapterName, String adType, String placementId, int partitionIndex, int layerIndex) {

            }

            @Override
            public void onRewarded(String adapterName, String adType, String placementId) {
                if (mRTBListener != null) {
                    mRTBListener.onRewarded(mDisplayId, adapterName, adType, placementId);
                }

                RTBManager.getInstance().onRewarded(adapterName, adType);
            }

            @Override
            public void onRewarded(String adapterName, String adType, String placementId, int partitionIndex, int layerIndex) {

            }

            @Override
            public void onShow(String adapterName, String adType, String placementId) {

            }

            @Override
            public void onShow(String adapterName, String adType, String placementId, int partitionIndex, int layerIndex) {

            }
        });

        SphinxAdsBase.getInstance().build();
    }

    /////////////////////////////
    // API
    /////////////////////////////
    public void destroy() {
        // After this, reload has no placement IDs to configure unless setAdapterPlacementId is
        // called again.
        RTBManager.getInstance().destroy();
    }

    public void reload() {
        // Reads Config again, so any setting changes since build take effect; RTBManager reuses
        // the stored tokens and placement IDs.
        RTBManager.getInstance().reload(Config.getInstance().getRTBSleepTime(),
                    Config.getInstance().getRTBConsecutiveFailCount(), Config.getInstance().getRTBConsecutiveFailSleepTime(),
                    Config.getInstance().getRTBLoadTimeout(), Config.getInstance().getRTBGuaranteedPrice(),
                    Config.getInstance().getRTBIsCents(), Config.getInstance().getRTBFacebook2Cents(),
                    Config.getInstance().getRTBApplovin2Cents(), Config.getInstance().getRTBTapjoy2Cents());
    }

    public boolean isInitialized() {
        return RTBManager.getInstance().isInitialized();
    }

    public boolean isRewardedVideoReady() {
        // Uses the event-sending variant, so every readiness check made here is reported to
        // SAdjust.
        return RTBManager.getInstance().isRewardedVideoReadySendEvent();
    }

    public void rewardedVideoShow(String displayId) {
        // Stored before showing, so the close and reward callbacks for this show carry this ID.
        mDisplayId = displayId;
        RTBManager.getInstance().rewardedVideoShow(displayId);
    }

    public boolean isInterstitialReady() {
        return RTBManager.getInstance().isInterstitialReadySendEvent();
    }

    public void interstitialShow(String displayId) {
        // Stored first for the same reason as in rewardedVideoShow.
        mDisplayId = displayId;
        RTBManager.getInstance().interstitialShow(displayId);
    }

    public void fixUnexpectedShutdown() {
        SphinxAdsBase.getInstance().fixUnexpectedShutdown();
    }

    public String getRewardedVideoReadyInfo() {
        // Returns a JSON string with the ready flag, ad type, adapter and placement ID, or null if
        // building it fails.
        return RTBManager.getInstance().getReadyInfo("REWARDED_VIDEO");
    }

    public String getInterstitialReadyInfo() {
        return RTBManager.getInstance().getReadyInfo("INTERSTITIAL");
    }
}
