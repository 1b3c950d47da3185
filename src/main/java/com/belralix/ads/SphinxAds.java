/*
 * Gives the host app a single entry point: a lazily created singleton whose methods each forward
 * to the Manager singleton. Mode dispatch, initialization checks and delivery of listener events
 * all happen in Manager. The only change made here is in startWaterfallMode and startMixedMode,
 * which drop the offlineMode parameter and pass false. Return values, including null and false
 * before any backend is initialized, come straight from Manager.
 */
package com.belralix.ads;

import android.app.Activity;

public class SphinxAds {
    /**
     * Created lazily by getInstance; the private constructor prevents any other instances.
     */
    private static SphinxAds instance = null;

    private SphinxAds(){}

    /**
     * The outer null test avoids the lock on later calls, and the inner test inside the lock stops
     * two threads from each creating an instance.
     */
    public static SphinxAds getInstance() {
        if (instance == null) {
            synchronized (SphinxAds.class) {
                if (instance == null) {
                    instance = new SphinxAds();
                }
            }
        }
        return instance;
    }

    public String ver(){
        return Manager.getInstance().ver();
    }

    public void setTestEnabled(boolean enabled, String token, String eventToken, String androidId, String gaid, String testBaseUrl) {
        Manager.getInstance().setTestEnabled(enabled, token, eventToken, androidId, gaid, testBaseUrl);
    }

    public void setDebugEnabled(boolean enabled, String androidId, String gaid) {
        Manager.getInstance().setDebugEnabled(enabled, androidId, gaid);
    }

    /**
     * The listener is stored in Manager and read when each event fires, so it can be set before or
     * after starting.
     */
    public void setListener(SphinxAdsListener listener) {
        Manager.getInstance().setListener(listener);
    }

    /**
     * offlineMode is always false for waterfall mode.
     */
    public void startWaterfallMode(Activity activity, String appId, String secret, String clientVersion, boolean initializeAdjust){
        // Manager ignores this call if a backend is already initialized.
        Manager.getInstance().startWaterfallMode(activity, appId, secret, clientVersion, false, initializeAdjust);
    }

    public void setAdapterPlacementId(String adapter, String rewardedVideoPlacementId, String interstitialPlacementId) {
        Manager.getInstance().setAdapterPlacementId(adapter, rewardedVideoPlacementId, interstitialPlacementId);
    }

    /**
     * RTB mode takes no secret and passes initializeAdjust through unchanged.
     */
    public void startRTBMode(Activity activity, String appId, String clientVersion, boolean initializeAdjust){
        Manager.getInstance().startRTBMode(activity, appId, clientVersion, initializeAdjust);
    }

    /**
     * offlineMode is always false for mixed mode, as it is for waterfall.
     */
    public void startMixedMode(Activity activity, String appId, String secret, String clientVersion, boolean initializeAdjust) {
        Manager.getInstance().startMixedMode(activity, appId, secret, clientVersion, false, initializeAdjust);
    }

    /**
     * Does nothing until a backend reports initialized.
     */
    public void reload() {
        Manager.getInstance().reload();
    }

    public boolean isInitialized(){
        return Manager.getInstance().isInitialized();
    }

    public String getCustomParameter1(){
        return Manager.getInstance().getCustomParameter1();
    }

    public String getCustomParameter2(){
        return Manager.getInstance().getCustomParameter2();
    }

    public String getCustomParameter3(){
        return Manager.getInstance().getCustomParameter3();
    }

    public String getCustomParameter4(){
        return Manager.getInstance().getCustomParameter4();
    }

    public boolean checkUpdate(){
        return Manager.getInstance().checkUpdate();
    }

    public boolean checkRestart(){
        return Manager.getInstance().checkRestart();
    }

    /**
     * Has no effect in RTB mode, where Manager drops requests.
     */
    public void rewardedVideoRequest(String displayId){
        Manager.getInstance().rewardedVideoRequest(displayId);
    }

    public void interstitialRequest(String displayId) {
        Manager.getInstance().interstitialRequest(displayId);
    }

    /**
     * Works in all three modes; returns false before initialization.
     */
    public boolean isRewardedVideoReady() {
        return Manager.getInstance().isRewardedVideoReady();
    }

    public void rewardedVideoShow(String displayId) {
        Manager.getInstance().rewardedVideoShow(displayId);
    }

    public boolean isInterstitialReady() {
        return Manager.getInstance().isInterstitialReady();
    }

    public void interstitialShow(String displayId) {
        Manager.getInstance().interstitialShow(displayId);
    }

    public void setAdjustAccountUid(String value) {
        Manager.getInstance().setAdjustAccountUid(value);
    }

    public void setAdjustServerUid(String value) {
        Manager.getInstance().setAdjustServerUid(value);
    }

    public String getAdjustAttributionNetwork() {
        return Manager.getInstance().getAdjustAttributionNetwork();
    }

    public void userAlive() {
        Manager.getInstance().userAlive();
    }

    /**
     * Needs a started backend, or Manager returns without acting.
     */
    public void fixUnexpectedShutdown() {
        Manager.getInstance().fixUnexpectedShutdown();
    }

    public void checkAdapter() {
        Manager.getInstance().checkAdapter();
    }

    public String getRewardedVideoReadyInfo() {
        return Manager.getInstance().getRewardedVideoReadyInfo();
    }

    public String getInterstitialReadyInfo() {
        return Manager.getInstance().getInterstitialReadyInfo();
    }

}
