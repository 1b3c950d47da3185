/*
 * Routes the host app's ad calls to one of three backends (waterfall, RTB or mixed), chosen by
 * whichever start method runs. The chosen mode is kept as a string in mMode. Most public methods
 * first call isInitialized, then branch on that string to the matching backend singleton, and
 * return null or false, or do nothing, while nothing is initialized. Each start method builds its
 * backend with a list of adapter names and a listener. That listener logs each event and passes it
 * through the private callbacks to the one app-supplied SphinxAdsListener. Adjust calls go
 * straight to SAdjust, and base-level calls go to SphinxAdsBase.
 */
package com.belralix.ads;

import android.app.Activity;
import android.util.Log;

import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.mixed.SphinxAdsMixed;
import com.belralix.ads.mixed.listener.MixedListener;
import com.belralix.ads.rtb.SphinxAdsRTB;
import com.belralix.ads.rtb.listener.RTBListener;
import com.belralix.ads.waterfall.SphinxAdsWaterfall;
import com.belralix.ads.waterfall.listener.WaterfallListener;

public class Manager {
    /**
     * Created lazily by getInstance; the private constructor keeps this the only Manager.
     */
    private static Manager instance = null;
    /**
     * The app's single listener. It may stay null, in which case the private callbacks drop the
     * event. It is read when each event fires, so setListener works whether it is called before or
     * after a start method.
     */
    private SphinxAdsListener mSphinxAdsListener;
    /**
     * Null until a start method runs, then one of "WATERFALL_MODE", "RTB_MODE" or "MIXED_MODE".
     * Every dispatch compares against these exact literals, so a new mode needs a branch in each
     * chain.
     */
    private String mMode;

    private Manager(){}

    /**
     * The unsynchronized null test skips the lock after the first call. The second test inside the
     * lock stops two threads that both saw null from each creating a Manager.
     */
    public static Manager getInstance() {
        if (instance == null) {
            synchronized (Manager.class) {
                if (instance == null) {
                    instance = new Manager();
                }
            }
        }
        return instance;
    }

    /**
     * The version comes from SphinxAdsBase and needs no initialization, so it can be read before
     * any start method.
     */
    public String ver(){
        return SphinxAdsBase.getInstance().ver();
    }

    /**
     * Shared by all three backend listeners, so the app sees one stream of events whatever the
     * mode.
     */
    private void rewardedCallback(String displayId, String adapter, String adType, String placementId)
    {
        if (mSphinxAdsListener != null) {
            mSphinxAdsListener.onRewarded(displayId, adapter, adType, placementId);
        }
    }

    private void closedCallback(String displayId, String adapter, String adType, String placementId, boolean fixed)
    {
        if (mSphinxAdsListener != null) {
            mSphinxAdsListener.onClosed(displayId, adapter, adType, placementId, fixed);
        }
    }

    /**
     * Runs the base adapter check first, so the check has already run by the time the app hears
     * onSdkInitialized.
     */
    private void sdkInitializedCallback()
    {
        SphinxAdsBase.getInstance().checkAdapter();
        if (mSphinxAdsListener != null) {
            mSphinxAdsListener.onSdkInitialized();
        }
    }

    /**
     * Forwarded with no initialization check, so it can be set before a start method.
     */
    public void setTestEnabled(boolean enabled, String token, String eventToken, String androidId, String gaid, String testBaseUrl) {
        SphinxAdsBase.getInstance().setTestEnabled(enabled, token, eventToken, androidId, gaid, testBaseUrl);
    }

    public void setDebugEnabled(boolean enabled, String androidId, String gaid) {
        SphinxAdsBase.getInstance().setDebugEnabled(enabled, androidId, gaid);
    }

    public void startWaterfallMode(final Activity activity, String appId, String secret, String clientVersion, boolean offlineMode, boolean initializeAdjust) {
        // A repeat call is a no-op only once the current backend reports initialized. Before that,
        // another start call of any mode replaces mMode and builds again.
        if (isInitialized()) {
            return;
        }
        // Set before building, so from here on isInitialized and every dispatch consult the
        // waterfall backend.
        mMode = "WATERFALL_MODE";

        // The builder order is: create with the app credentials, register eight adapter names,
        // attach the listener, then build. Mixed mode registers the same eight names in the same
        // order; RTB registers only three.
        SphinxAdsWaterfall.getInstance().createWaterfall(activity, appId, secret, clientVersion, offlineMode, initializeAdjust)
                .addAdapter("AdWords")
                .addAdapter("facebook")
                .addAdapter("applovin")
                .addAdapter("ironsource")
                .addAdapter("Unity_Ads")
                .addAdapter("Vungle")
                .addAdapter("TapJoy")
                .addAdapter("pangle")
                .setListener(new WaterfallListener() {
                    // Each override logs under the SPXWaterfall tag and forwards its arguments
                    // unchanged to the shared callback.
                    @Override
                    public void onRewarded(String displayId, String adapter, String adType, String placementId) {
                        Log.d("SPXWaterfall", "onRewarded");
                        rewardedCallback(displayId, adapter, adType, placementId);
                    }

                    @Override
                    public void onClosed(String displayId, String adapter, String adType, String placementId, boolean fixed) {
                        Log.d("SPXWaterfall", "onClosed");
                        closedCallback(displayId, adapter, adType, placementId, fixed);
                    }

                    @Override
                    public void onSdkInitialized() {
                        Log.d("SPXWaterfall", "onSdkInitialized");
                        sdkInitializedCallback();
                    }
                })
                .build();
    }

    /**
     * Always targets the RTB backend, whatever mode is active, and has no initialization check.
     */
    public void setAdapterPlacementId(String adapter, String rewardedVideoPlacementId, String interstitialPlacementId) {
        SphinxAdsRTB.getInstance().setAdapterPlacementId(adapter, rewardedVideoPlacementId, interstitialPlacementId);
    }

    /**
     * RTB mode takes no secret or offline-mode arguments.
     */
    public void startRTBMode(final Activity activity, String appId, String clientVersion, boolean initializeAdjust){
        if (isInitialized()) {
            return;
        }
        // Set before building, so later dispatch goes to the RTB backend.
        mMode = "RTB_MODE";

        // Registers only facebook, applovin and TapJoy, and its listener logs under the SPXRTB
        // tag.
        SphinxAdsRTB.getInstance().createRTB(activity, appId, clientVersion, initializeAdjust)
                .addAdapter("facebook")
                .addAdapter("applovin")
                .addAdapter("TapJoy")
                .setListener(new RTBListener() {
                    @Override
                    public void onRewarded(String displayId, String adapter, String adType, String placementId) {
                        Log.d("SPXRTB", "onRewarded");
                        rewardedCallback(displayId, adapter, adType, placementId);
                    }

                    @Override
                    public void onClosed(String displayId, String adapter, String adType, String placementId, boolean fixed) {
                        Log.d("SPXRTB", "onClosed");
                        closedCallback(displayId, adapter, adType, placementId, fixed);
                    }

                    @Override
                    public void onSdkInitialized() {
                        Log.d("SPXRTB", "onSdkInitialized");
                        sdkInitializedCallback();
                    }
                })
                .build();
    }

    /**
     * Mixed mode uses SphinxAdsMixed's createWaterfall with the same arguments and adapter list as
     * waterfall mode.
     */
    public void startMixedMode(Activity activity, String appId, String secret, String clientVersion, boolean offlineMode, boolean initializeAdjust){
        if (isInitialized()) {
            return;
        }
        mMode = "MIXED_MODE";

        SphinxAdsMixed.getInstance().createWaterfall(activity, appId, secret, clientVersion, offlineMode, initializeAdjust)
                .addAdapter("AdWords")
                .addAdapter("facebook")
                .addAdapter("applovin")
                .addAdapter("ironsource")
                .addAdapter("Unity_Ads")
                .addAdapter("Vungle")
                .addAdapter("TapJoy")
                .addAdapter("pangle")
                .setListener(new MixedListener() {
                    @Override
                    public void onRewarded(String displayId, String adapter, String adType, String placementId) {
                        Log.d("SPXMixed", "onRewarded");
                        rewardedCallback(displayId, adapter, adType, placementId);
                    }

                    @Override
                    public void onClosed(String displayId, String adapter, String adType, String placementId, boolean fixed) {
                        Log.d("SPXMixed", "onClosed");
                        closedCallback(displayId, adapter, adType, placementId, fixed);
                    }

                    @Override
                    public void onSdkInitialized() {
                        Log.d("SPXMixed", "onSdkInitialized");
                        sdkInitializedCallback();
                    }
                })
                .build();
    }

    /**
     * Replaces any earlier listener; passing null silences app events.
     */
    public void setListener(SphinxAdsListener listener) {
        mSphinxAdsListener = listener;
    }

    public void reload() {
        // A null mMode is covered here because isInitialized returns false for it, so the equals
        // calls below never meet null.
        if (isInitialized() == false) {
            return;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            SphinxAdsWaterfall.getInstance().reload();
        } else if (mMode.equals("RTB_MODE")) {
            SphinxAdsRTB.getInstance().reload();
        } else if (mMode.equals("MIXED_MODE")) {
            SphinxAdsMixed.getInstance().reload();
        }
    }

    /**
     * The initialized state belongs to the backend; mMode only picks which backend to ask. For
     * example, after startRTBMode this returns SphinxAdsRTB's answer.
     */
    public boolean isInitialized() {
        if (mMode == null) {
            return false;
        } else if (mMode.equals("WATERFALL_MODE")) {
            return SphinxAdsWaterfall.getInstance().isInitialized();
        } else if (mMode.equals("RTB_MODE")) {
            return SphinxAdsRTB.getInstance().isInitialized();
        } else if (mMode.equals("MIXED_MODE")) {
            return SphinxAdsMixed.getInstance().isInitialized();
        }
        // Reached only when mMode holds a string other than the three literals; such a mode counts
        // as not initialized.
        return false;
    }

    /**
     * Custom parameters come only from the waterfall and mixed backends. RTB mode returns null
     * even when initialized, as does an SDK that has not started, so null alone does not tell
     * these two cases apart.
     */
    public String getCustomParameter1(){
        if (isInitialized() == false) {
            return null;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            return SphinxAdsWaterfall.getInstance().getCustomParameter1();
        } else if (mMode.equals("RTB_MODE")) {
            return null;
        } else if (mMode.equals("MIXED_MODE")) {
            return SphinxAdsMixed.getInstance().getCustomParameter1();
        }
        return null;
    }

    /**
     * Same dispatch as getCustomParameter1.
     */
    public String getCustomParameter2() {
        if (isInitialized() == false) {
            return null;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            return SphinxAdsWaterfall.getInstance().getCustomParameter2();
        } else if (mMode.equals("RTB_MODE")) {
            return null;
        } else if (mMode.equals("MIXED_MODE")) {
            return SphinxAdsMixed.getInstance().getCustomParameter2();
        }
        return null;
    }

    /**
     * Same dispatch as getCustomParameter1.
     */
    public String getCustomParameter3(){
        if (isInitialized() == false) {
            return null;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            return SphinxAdsWaterfall.getInstance().getCustomParameter3();
        } else if (mMode.equals("RTB_MODE")) {
            return null;
        } else if (mMode.equals("MIXED_MODE")) {
            return SphinxAdsMixed.getInstance().getCustomParameter3();
        }
        return null;
    }

    /**
     * Same dispatch as getCustomParameter1.
     */
    public String getCustomParameter4(){
        if (isInitialized() == false) {
            return null;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            return SphinxAdsWaterfall.getInstance().getCustomParameter4();
        } else if (mMode.equals("RTB_MODE")) {
            return null;
        } else if (mMode.equals("MIXED_MODE")) {
            return SphinxAdsMixed.getInstance().getCustomParameter4();
        }
        return null;
    }

    /**
     * RTB mode always answers false; only the waterfall and mixed backends are asked.
     */
    public boolean checkUpdate(){
        if (isInitialized() == false) {
            return false;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            return SphinxAdsWaterfall.getInstance().checkUpdate();
        } else if (mMode.equals("RTB_MODE")) {
            return false;
        } else if (mMode.equals("MIXED_MODE")) {
            return SphinxAdsMixed.getInstance().checkUpdate();
        }
        return false;
    }

    /**
     * Same dispatch as checkUpdate: false in RTB mode or before initialization.
     */
    public boolean checkRestart(){
        if (isInitialized() == false) {
            return false;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            return SphinxAdsWaterfall.getInstance().checkRestart();
        } else if (mMode.equals("RTB_MODE")) {
            return false;
        } else if (mMode.equals("MIXED_MODE")) {
            return SphinxAdsMixed.getInstance().checkRestart();
        }
        return false;
    }

    /**
     * In RTB mode the call is accepted and dropped without reaching any backend.
     */
    public void rewardedVideoRequest(String displayId){
        if (isInitialized() == false) {
            return;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            SphinxAdsWaterfall.getInstance().rewardedVideoRequest(displayId);
        } else if (mMode.equals("RTB_MODE")) {
            // nothing to request in RTB mode
        } else if (mMode.equals("MIXED_MODE")) {
            SphinxAdsMixed.getInstance().rewardedVideoRequest(displayId);
        }
    }

    /**
     * Same dispatch as rewardedVideoRequest.
     */
    public void interstitialRequest(String displayId){
        if (isInitialized() == false) {
            return;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            SphinxAdsWaterfall.getInstance().interstitialRequest(displayId);
        } else if (mMode.equals("RTB_MODE")) {
            // nothing to request in RTB mode
        } else if (mMode.equals("MIXED_MODE")) {
            SphinxAdsMixed.getInstance().interstitialRequest(displayId);
        }
    }

    /**
     * Unlike the request calls, readiness and show calls reach all three backends. In RTB mode,
     * therefore, the app checks readiness and shows without a request step.
     */
    public boolean isRewardedVideoReady() {
        if (isInitialized() == false) {
            return false;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            return SphinxAdsWaterfall.getInstance().isRewardedVideoReady();
        } else if (mMode.equals("RTB_MODE")) {
            return SphinxAdsRTB.getInstance().isRewardedVideoReady();
        } else if (mMode.equals("MIXED_MODE")) {
            return SphinxAdsMixed.getInstance().isRewardedVideoReady();
        }
        return false;
    }

    /**
     * Does nothing before initialization; otherwise the active backend shows the ad.
     */
    public void rewardedVideoShow(String displayId) {
        if (isInitialized() == false) {
            return;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            SphinxAdsWaterfall.getInstance().rewardedVideoShow(displayId);
        } else if (mMode.equals("RTB_MODE")) {
            SphinxAdsRTB.getInstance().rewardedVideoShow(displayId);
        } else if (mMode.equals("MIXED_MODE")) {
            SphinxAdsMixed.getInstance().rewardedVideoShow(displayId);
        }
    }

    /**
     * Same dispatch as isRewardedVideoReady.
     */
    public boolean isInterstitialReady() {
        if (isInitialized() == false) {
            return false;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            return SphinxAdsWaterfall.getInstance().isInterstitialReady();
        } else if (mMode.equals("RTB_MODE")) {
            return SphinxAdsRTB.getInstance().isInterstitialReady();
        } else if (mMode.equals("MIXED_MODE")) {
            return SphinxAdsMixed.getInstance().isInterstitialReady();
        }
        return false;
    }

    /**
     * Same dispatch as rewardedVideoShow.
     */
    public void interstitialShow(String displayId) {
        if (isInitialized() == false) {
            return;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            SphinxAdsWaterfall.getInstance().interstitialShow(displayId);
        } else if (mMode.equals("RTB_MODE")) {
            SphinxAdsRTB.getInstance().interstitialShow(displayId);
        } else if (mMode.equals("MIXED_MODE")) {
            SphinxAdsMixed.getInstance().interstitialShow(displayId);
        }
    }

    /**
     * The Adjust setters go straight to SAdjust with no initialization check.
     */
    public void setAdjustAccountUid(String value) {
        SAdjust.getInstance().setAccountUid(value);
    }

    public void setAdjustServerUid(String value) {
        SAdjust.getInstance().setServerUid(value);
    }

    /**
     * Also has no initialization check, so the result depends only on SAdjust's state.
     */
    public String getAdjustAttributionNetwork() {
        return SAdjust.getInstance().getAdjustAttributionNetwork();
    }

    /**
     * Requires a started backend, even though SAdjust does the work.
     */
    public void userAlive() {
        if (isInitialized() == false) {
            return;
        }
        SAdjust.getInstance().userAlive();
    }

    /**
     * Delegates to SphinxAdsBase once a backend is initialized. Per the listener contract, any ad
     * it closes reaches the app as onClosed with fixed set to true.
     */
    public void fixUnexpectedShutdown() {
        if (isInitialized() == false) {
            return;
        }
        SphinxAdsBase.getInstance().fixUnexpectedShutdown();
    }

    /**
     * This is the same base check that sdkInitializedCallback runs automatically; calling it here
     * lets the app rerun it later.
     */
    public void checkAdapter() {
        if (isInitialized() == false) {
            return;
        }
        SphinxAdsBase.getInstance().checkAdapter();
    }

    /**
     * Returns null before initialization; otherwise returns the active backend's string, in RTB
     * mode too.
     */
    public String getRewardedVideoReadyInfo() {
        if (isInitialized() == false) {
            return null;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            return SphinxAdsWaterfall.getInstance().getRewardedVideoReadyInfo();
        } else if (mMode.equals("RTB_MODE")) {
            return SphinxAdsRTB.getInstance().getRewardedVideoReadyInfo();
        } else if (mMode.equals("MIXED_MODE")) {
            return SphinxAdsMixed.getInstance().getRewardedVideoReadyInfo();
        }
        return null;
    }

    /**
     * Same dispatch as getRewardedVideoReadyInfo.
     */
    public String getInterstitialReadyInfo() {
        if (isInitialized() == false) {
            return null;
        }
        if (mMode.equals("WATERFALL_MODE")) {
            return SphinxAdsWaterfall.getInstance().getInterstitialReadyInfo();
        } else if (mMode.equals("RTB_MODE")) {
            return SphinxAdsRTB.getInstance().getInterstitialReadyInfo();
        } else if (mMode.equals("MIXED_MODE")) {
            return SphinxAdsMixed.getInstance().getInterstitialReadyInfo();
        }
        return null;
    }

}
