package com.belralix.ads;

import android.app.Activity;

/**
 * Public entry point. Each method forwards to the Manager singleton, which holds the mode and the
 * listener.
 */
public class SphinxAds {
    private static SphinxAds instance = null;

    private SphinxAds(){}

    /**
     * Lazily created. It holds no state of its own, so any instance behaves the same.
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

    public void setTestEnabled(boolean enable, String idfa, String idfv, String userid, String a, String b) {
        Manager.getInstance().setTestEnabled(enable, idfa, idfv, userid, a, b);
    }

    public void setDebugEnabled(boolean enable, String idfa, String idfv) {
        Manager.getInstance().setDebugEnabled(enable, idfa, idfv);
    }

    /**
     * The listener can be set before or after a start call.
     */
    public void setListener(SphinxAdsListener listener) {
        Manager.getInstance().setListener(listener);
    }

    /**
     * cross is always false for waterfall mode; only startRTBMode passes it through.
     */
    public void startWaterfallMode(Activity activity, String apikey, String userid, String debug, boolean enable_checkUpdate){
        Manager.getInstance().startWaterfallMode(activity, apikey, userid, debug, false, enable_checkUpdate);
    }

    public void setAdapterPlacementId(String adapter, String adunitId, String placementId) {
        Manager.getInstance().setAdapterPlacementId(adapter, adunitId, placementId);
    }

    /**
     * RTB mode ignores debug and update checking and passes cross through unchanged.
     */
    public void startRTBMode(Activity activity, String apikey, String userid, boolean cross){
        Manager.getInstance().startRTBMode(activity, apikey, userid, cross);
    }

    /**
     * cross is always false for mixed mode, as it is for waterfall.
     */
    public void startMixedMode(Activity activity, String apikey, String userid, String debug, boolean enable_checkUpdate) {
        Manager.getInstance().startMixedMode(activity, apikey, userid, debug, false, enable_checkUpdate);
    }

    /**
     * Does nothing before initialization.
     */
    public void reload() {
        Manager.getInstance().reload();
    }

    public boolean isInitialized(){
        return Manager.getInstance().isInitialized();
    }

    /**
     * The four custom parameters are null in RTB mode and before initialization.
     */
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

    /**
     * False in RTB mode and before initialization.
     */
    public boolean checkUpdate(){
        return Manager.getInstance().checkUpdate();
    }

    public boolean checkRestart(){
        return Manager.getInstance().checkRestart();
    }

    /**
     * Has no effect in RTB mode.
     */
    public void rewardedVideoRequest(String placementId){
        Manager.getInstance().rewardedVideoRequest(placementId);
    }

    public void interstitialRequest(String placementId) {
        Manager.getInstance().interstitialRequest(placementId);
    }

    public boolean isRewardedVideoReady() {
        return Manager.getInstance().isRewardedVideoReady();
    }

    public void rewardedVideoShow(String placementId) {
        Manager.getInstance().rewardedVideoShow(placementId);
    }

    public boolean isInterstitialReady() {
        return Manager.getInstance().isInterstitialReady();
    }

    public void interstitialShow(String placementId) {
        Manager.getInstance().interstitialShow(placementId);
    }

    /**
     * Works before initialization; the Adjust setters are not gated.
     */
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
     * Ignored until a mode has initialized.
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
