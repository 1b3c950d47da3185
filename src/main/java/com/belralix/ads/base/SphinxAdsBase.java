package com.belralix.ads.base;

import android.app.Activity;
import android.util.Log;

import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;

/**
 * Facade over the static AdapterBuilder and AdapterManager. Call createAdapter first, then the
 * optional setters and addAdapter, then build. The query and control methods do nothing until the
 * builder reports it is initialized.
 */
public class SphinxAdsBase {

    private static SphinxAdsBase instance = null;

    Activity mActivity;
    AdapterConfig mConfig;
    String mAppId;

    private SphinxAdsBase() {
        super();
    }

    /**
     * Lazily created singleton. The second null check inside the lock keeps two racing threads
     * from each creating an instance.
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
     * Must run before addAdapter and build, because both rely on mConfig and mActivity. A repeated
     * call keeps the existing AdapterConfig but clears it, so adapters added earlier have to be
     * added again.
     */
    public SphinxAdsBase createAdapter(Activity activity, String appId) {
        mActivity = activity;
        mAppId = appId;
        // The config for the new app id is loaded before any adapter is registered against
        // mConfig.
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
     * Forwards to static builder state and is not gated on initialization, so it can be called
     * before build.
     */
    public SphinxAdsBase setTestEnabled(boolean enabled, String platform, String id, String name, String category, String key) {
        AdapterBuilder.setTestEnabled(enabled, platform, id, name, category, key);
        return this;
    }

    public SphinxAdsBase setDebugEnabled(boolean enabled, String category, String key) {
        AdapterBuilder.setDebugEnabled(enabled, category, key);
        return this;
    }

    /**
     * Throws NullPointerException if createAdapter has not been called yet, because mConfig is
     * still null.
     */
    public SphinxAdsBase addAdapter(String name) {
        mConfig.addAdapter(name);
        return this;
    }

    /**
     * Not gated on initialization, so listeners can be set before build.
     */
    public SphinxAdsBase setBuilderListener(BuilderListener listener) {
        AdapterBuilder.setListener(listener);
        return this;
    }

    public SphinxAdsBase setManagerListener(ManagerListener listener) {
        AdapterManager.setListener(listener);
        return this;
    }

    /**
     * Silently does nothing when createAdapter was never called.
     */
    public void build() {
        if (mActivity == null || mConfig == null) {
            return;
        }
        AdapterBuilder.init(mActivity, mActivity.getApplicationContext(), mConfig, mAppId);
    }

    public boolean isAdapterActive(String name) {
        return AdapterBuilder.isActive(name);
    }

    public boolean testEnabled() {
        return AdapterBuilder.testEnabled();
    }

    public boolean debugEnabled() {
        return AdapterBuilder.debugEnabled();
    }

    public void load(String network, String placementId, int format, int mode, String config) {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        com.belralix.ads.base.AdapterManager.load(network, placementId, format, mode, config);
    }

    public void load(String network, String placementId, String format, String mode) {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        com.belralix.ads.base.AdapterManager.load(network, placementId, format, mode);
    }

    public void show(String network, String placementId, int format, int mode) {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        com.belralix.ads.base.AdapterManager.show(network, placementId, format, mode);
    }

    public void show(String network, String placementId, String format, String mode) {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        com.belralix.ads.base.AdapterManager.show(network, placementId, format, mode);
    }

    public boolean isReady(String network, String placementId, int format, int mode) {
        if (!AdapterBuilder.isInitialized()) {
            return false;
        }
        return com.belralix.ads.base.AdapterManager.isReady(network, placementId, format, mode);
    }

    public boolean isReady(String network, String placementId, String format, String mode) {
        if (!AdapterBuilder.isInitialized()) {
            return false;
        }
        return com.belralix.ads.base.AdapterManager.isReady(network, placementId, format, mode);
    }

    /**
     * Reports true before initialization, the opposite of the isReady, isLoading and isPlaying
     * defaults.
     */
    public boolean isFailed(String network, String placementId, int format, int mode) {
        if (!AdapterBuilder.isInitialized()) {
            return true;
        }
        return com.belralix.ads.base.AdapterManager.isFailed(network, placementId, format, mode);
    }

    public boolean isFailed(String network, String placementId, String format, String mode) {
        if (!AdapterBuilder.isInitialized()) {
            return true;
        }
        return com.belralix.ads.base.AdapterManager.isFailed(network, placementId, format, mode);
    }

    public boolean isLoading(String network, String placementId, int format, int mode) {
        if (!AdapterBuilder.isInitialized()) {
            return false;
        }
        return com.belralix.ads.base.AdapterManager.isLoading(network, placementId, format, mode);
    }

    public boolean isLoading(String network, String placementId, String format, String mode) {
        if (!AdapterBuilder.isInitialized()) {
            return false;
        }
        return com.belralix.ads.base.AdapterManager.isLoading(network, placementId, format, mode);
    }

    public boolean isPlaying(String network, String placementId, int format, int mode) {
        if (!AdapterBuilder.isInitialized()) {
            return false;
        }
        return com.belralix.ads.base.AdapterManager.isPlaying(network, placementId, format, mode);
    }

    public boolean isPlaying(String network, String placementId, String format, String mode) {
        if (!AdapterBuilder.isInitialized()) {
            return false;
        }
        return com.belralix.ads.base.AdapterManager.isPlaying(network, placementId, format, mode);
    }

    public void fixUnexpectedShutdown() {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        com.belralix.ads.base.AdapterManager.fixUnexpectedShutdown();
    }

    /**
     * Before initialization this returns an empty string, while getErrorMessage returns null.
     */
    public String getErrorCode(String network, String placementId, int format, int mode) {
        if (!AdapterBuilder.isInitialized()) {
            return "";
        }
        return com.belralix.ads.base.AdapterManager.getErrorCode(network, placementId, format, mode);
    }

    public String getErrorCode(String network, String placementId, String format, String mode) {
        if (!AdapterBuilder.isInitialized()) {
            return "";
        }
        return com.belralix.ads.base.AdapterManager.getErrorCode(network, placementId, format, mode);
    }

    public String getErrorMessage(String network, String placementId, int format, int mode) {
        if (!AdapterBuilder.isInitialized()) {
            return null;
        }
        return com.belralix.ads.base.AdapterManager.getErrorMessage(network, placementId, format, mode);
    }

    public String getErrorMessage(String network, String placementId, String format, String mode) {
        if (!AdapterBuilder.isInitialized()) {
            return null;
        }
        return com.belralix.ads.base.AdapterManager.getErrorMessage(network, placementId, format, mode);
    }

    /**
     * Before initialization this returns the four-character string "null", not a null reference.
     */
    public String getStatus(String network, String placementId, int format, int mode) {
        if (!AdapterBuilder.isInitialized()) {
            return "null";
        }
        return com.belralix.ads.base.AdapterManager.getStatus(network, placementId, format, mode);
    }

    public String getStatus(String network, String placementId, String format, String mode) {
        if (!AdapterBuilder.isInitialized()) {
            return "null";
        }
        return com.belralix.ads.base.AdapterManager.getStatus(network, placementId, format, mode);
    }

    /**
     * Ignored before initialization, so mediation names and adapter versions must be set after
     * build.
     */
    public void setMediationName(String name, String key, String value) {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        com.belralix.ads.base.AdapterManager.setMediationName(name, key, value);
    }

    public void setAdapterVersion(String name, String key, String value) {
        if (!AdapterBuilder.isInitialized()) {
            return;
        }
        com.belralix.ads.base.AdapterManager.setAdapterVersion(name, key, value);
    }

    /**
     * Not gated on initialization, unlike the other pass-through calls.
     */
    public void checkAdapter() {
        AdapterBuilder.checkAdapter();
    }

    public String ver() {
        return "1.3.3.b";
    }
}
