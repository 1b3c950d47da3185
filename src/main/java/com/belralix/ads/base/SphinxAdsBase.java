/*
 * Acts as the single shared entry point for the ads layer. One lazily created instance records the
 * activity, the app id and an AdapterConfig, hands them to AdapterBuilder in build, and afterwards
 * forwards each per-ad call to AdapterManager. The expected order is createAdapter, then optional
 * setters and addAdapter calls, then build. Every load, show and state query first checks
 * AdapterBuilder.isInitialized and returns a fixed default until initialization has happened. Each
 * such call comes in two overloads, one addressing an ad by partition and layer index, the other
 * by placement id and payload.
 */
package com.belralix.ads.base;

import android.app.Activity;
import android.util.Log;

import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;

public class SphinxAdsBase {

    /**
     * Created on the first getInstance call and shared by every caller for the life of the
     * process.
     */
    private static SphinxAdsBase instance = null;

    /**
     * These fields are set by createAdapter and read by build; until createAdapter runs they are
     * null, so build does nothing and addAdapter throws NullPointerException.
     */
    Activity mActivity;
    AdapterConfig mConfig;
    String mAppId;

    private SphinxAdsBase() {
    }

    /**
     * Null is checked both outside and inside the class lock, so threads racing on the first call
     * still construct only one instance while later calls skip the lock.
     */
    public static SphinxAdsBase getInstance() {
        if (instance == null) {
            synchronized (SphinxAdsBase.class) {
                if (instance == null) {
                    instance = new SphinxAdsBase();
                }
            }
        }

        return instance;
    }

    /**
     * Must run before addAdapter and build. On a repeated call the existing config is cleared
     * rather than rebuilt, so adapters added earlier are dropped and the config keeps the activity
     * it was first constructed with.
     */
    public SphinxAdsBase createAdapter(Activity activity, String appId) {
        mActivity = activity;
        mAppId = appId;
        BaseConfig.loadConfig(mActivity.getApplicationContext(), appId);
        if (mConfig != null) {
            mConfig.clear();
        } else {
            mConfig = new AdapterConfig(mActivity);
        }
        SAdjust.getInstance().setActivity(mActivity);
        Log.d("sphinx ads","sdk version:" + ver());
        return this;
    }

    /**
     * The test and debug switches live in static AdapterBuilder state, so they do not depend on
     * createAdapter and apply to whatever build runs next.
     */
    public SphinxAdsBase setTestEnabled(boolean enabled, String token, String eventToken, String androidId, String gaid, String testBaseUrl) {
        AdapterBuilder.setTestEnabled(enabled, token, eventToken, androidId, gaid, testBaseUrl);
        return this;
    }

    public SphinxAdsBase setDebugEnabled(boolean enabled, String androidId, String gaid) {
        AdapterBuilder.setDebugEnabled(enabled, androidId, gaid);
        return this;
    }

    public SphinxAdsBase addAdapter(String name) {
        mConfig.addAdapter(name);
        return this;
    }

    public SphinxAdsBase setBuilderListener(BuilderListener listener) {
        AdapterBuilder.setListener(listener);
        return this;
    }

    public SphinxAdsBase setManagerListener(ManagerListener listener) {
        AdapterManager.setListener(listener);
        return this;
    }

    /**
     * Passes the activity, its application context, the collected config and the app id to
     * AdapterBuilder.init; only after that do the guarded methods below forward anything.
     */
    public void build() {
        if (mActivity == null || mConfig == null) {
            return;
        }
        AdapterBuilder.init(mActivity, mActivity.getApplicationContext(), mConfig, mAppId);
    }

    /**
     * Unlike the ad calls below, this method, the two flag getters and checkAdapter have no
     * initialization guard.
     */
    public boolean isAdapterActive(String name) {
        return AdapterBuilder.isActive(name);
    }

    public boolean testEnabled() {
        return AdapterBuilder.testEnabled();
    }

    public boolean debugEnabled() {
        return AdapterBuilder.debugEnabled();
    }

    public void load(String adapter, String adType, int partitionIndex, int layerIndex, String placementId) {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        AdapterManager.load(adapter, adType, partitionIndex, layerIndex, placementId);
    }

    public void load(String adapter, String adType, String placementId, String payload) {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        AdapterManager.load(adapter, adType, placementId, payload);
    }

    public void show(String adapter, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        AdapterManager.show(adapter, adType, partitionIndex, layerIndex);
    }

    public void show(String adapter, String adType, String placementId, String payload) {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        AdapterManager.show(adapter, adType, placementId, payload);
    }

    public boolean isReady(String adapter, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isInitialized()) {
            return false;
        }
        return AdapterManager.isReady(adapter, adType, partitionIndex, layerIndex);
    }

    public boolean isReady(String adapter, String adType, String placementId, String payload) {
        if (!AdapterBuilder.isInitialized()) {
            return false;
        }
        return AdapterManager.isReady(adapter, adType, placementId, payload);
    }

    /**
     * Before initialization this reports true, while isReady, isLoading and isPlaying report
     * false, so a caller polling before build sees the ad as failed rather than pending.
     */
    public boolean isFailed(String adapter, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isInitialized()) {
            return true;
        }
        return AdapterManager.isFailed(adapter, adType, partitionIndex, layerIndex);
    }

    public boolean isFailed(String adapter, String adType, String placementId, String payload) {
        if (!AdapterBuilder.isInitialized()) {
            return true;
        }
        return AdapterManager.isFailed(adapter, adType, placementId, payload);
    }

    public boolean isLoading(String adapter, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isInitialized()) {
            return false;
        }
        return AdapterManager.isLoading(adapter, adType, partitionIndex, layerIndex);
    }

    public boolean isLoading(String adapter, String adType, String placementId, String payload) {
        if (!AdapterBuilder.isInitialized()) {
            return false;
        }
        return AdapterManager.isLoading(adapter, adType, placementId, payload);
    }

    public boolean isPlaying(String adapter, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isInitialized()) {
            return false;
        }
        return AdapterManager.isPlaying(adapter, adType, partitionIndex, layerIndex);
    }

    public boolean isPlaying(String adapter, String adType, String placementId, String payload) {
        if (!AdapterBuilder.isInitialized()) {
            return false;
        }
        return AdapterManager.isPlaying(adapter, adType, placementId, payload);
    }

    public void fixUnexpectedShutdown() {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        com.belralix.ads.base.AdapterManager.fixUnexpectedShutdown();
    }

    /**
     * The defaults before initialization differ per getter: an empty string here, null from
     * getErrorMessage, and the four-letter text "null" from getStatus.
     */
    public String getErrorCode(String adapter, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isInitialized()) {
            return "";
        }
        return AdapterManager.getErrorCode(adapter, adType, partitionIndex, layerIndex);
    }

    public String getErrorCode(String adapter, String adType, String placementId, String payload) {
        if (!AdapterBuilder.isInitialized()) {
            return "";
        }
        return AdapterManager.getErrorCode(adapter, adType, placementId, payload);
    }

    public String getErrorMessage(String adapter, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isInitialized()) {
            return null;
        }
        return AdapterManager.getErrorMessage(adapter, adType, partitionIndex, layerIndex);
    }

    public String getErrorMessage(String adapter, String adType, String placementId, String payload) {
        if (!AdapterBuilder.isInitialized()) {
            return null;
        }
        return AdapterManager.getErrorMessage(adapter, adType, placementId, payload);
    }

    public String getStatus(String adapter, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isInitialized()) {
            return "null";
        }
        return AdapterManager.getStatus(adapter, adType, partitionIndex, layerIndex);
    }

    public String getStatus(String adapter, String adType, String placementId, String payload) {
        if (!AdapterBuilder.isInitialized()) {
            return "null";
        }
        return AdapterManager.getStatus(adapter, adType, placementId, payload);
    }

    /**
     * Mediation name and adapter version are keyed only by adapter and ad type, not by placement.
     */
    public void setMediationName(String adapter, String adType, String mediationName) {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        AdapterManager.setMediationName(adapter, adType, mediationName);
    }

    public void setAdapterVersion(String adapter, String adType, String adapterVersion) {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        AdapterManager.setAdapterVersion(adapter, adType, adapterVersion);
    }

    public void checkAdapter() {
        AdapterBuilder.checkAdapter();
    }

    /**
     * Returns a fixed string that createAdapter writes to the log.
     */
    public String ver() {
        return "1.3.3.b";
    }
}
