/*
 * Starts the ad network SDKs named in an AdapterConfig, then hands out per-network ad controllers,
 * all through static state shared by every method. The settings calls (setListener,
 * setDebugEnabled, setTestEnabled) must come before init, because init and each SDK setup read
 * those flags. init walks the configured names and initAdapter sends each one to its network's
 * setup. Networks whose SDK reports back asynchronously raise mInitializeCount until their
 * callback lowers it, and when it reaches zero the listener gets onSuccess. Later, createAdapter
 * parses a key and returns a controller only for a network whose SDK is ready, or a test
 * controller in test mode.
 */
package com.belralix.ads.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.adapter.applovin.ApplovinAdControllerFactory;
import com.belralix.ads.base.adapter.facebook.FacebookAdControllerFactory;
import com.belralix.ads.base.adapter.ironsource.IronSourceAdControllerFactory;
import com.belralix.ads.base.adapter.pangle.PangleAdControllerFactory;
import com.belralix.ads.base.adapter.tapjoy.TapjoyAdControllerFactory;
import com.belralix.ads.base.adapter.test.TestAdControllerFactory;
import com.belralix.ads.base.adapter.unity.UnityAdControllerFactory;
import com.belralix.ads.base.adapter.vungle.VungleAdControllerFactory;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ControllerListener;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AdapterBuilder {
    private static final String TAG = "SPXBase "+AdapterBuilder.class.getSimpleName();
    /**
     * Receives onFailure for each failed network and onSuccess once the count of pending starts
     * reaches zero. With no listener set, no completion is reported and mIsInitialized stays
     * false.
     */
    private static BuilderListener mBuilderListener;
    /**
     * Activity from the latest init. SDKs that need an Activity and the created controllers use
     * it, and the lifecycle callbacks compare against it.
     */
    private static Activity mActivity;
    private static Context mContext;
    private static boolean mIsInitialized;
    private static boolean mTestEnabled;
    private static boolean mDebugEnabled;
    /**
     * These three flags are set when the AppLovin, IronSource and Pangle setups start, not when
     * they finish. For IronSource and Pangle, createAdapter takes the flag as readiness.
     */
    private static boolean mApplovinInitialize;
    private static boolean mIronSourceInitialize;
    private static boolean mPangleInitialize;
    /**
     * Number of asynchronous SDK starts (TapJoy, AppLovin, Vungle) whose callback has not arrived
     * yet. It is incremented before each start and decremented in both the success and failure
     * callbacks.
     */
    private static int mInitializeCount;
    /**
     * Networks considered usable. Only the presence of a key matters, since isActive uses
     * containsKey and every put stores true.
     */
    private static Map<String, Boolean> mAdapterActive;
    /**
     * Device ids from setTestEnabled or setDebugEnabled, whichever ran last. They are passed to
     * test controllers and, in debug mode, to AppLovin as the test device id.
     */
    private static String mAndroidId;
    private static String mGAID;
    private static String mAppId;
    private static String mPackageName;

    public static void setListener(BuilderListener listener) {
        mBuilderListener = listener;
    }

    /**
     * Completion gate that does nothing while any asynchronous start is pending or no listener is
     * set. Each network's success callback calls it, so the last one to finish triggers onSuccess.
     */
    private static void onAdapterBuilderSuccess() {
        Log.d(TAG, "onAdapterBuilderSuccess:"+mInitializeCount);
        if(mBuilderListener != null && mInitializeCount == 0) {
            Log.d(TAG, "onAdapterBuilderSuccess onSuccess");
            mIsInitialized = true;
            mBuilderListener.onSuccess();
        }
    }

    /**
     * A failed network is reported, then treated as finished, so one failure does not block
     * completion. Example: with TapJoy and Vungle pending (count 2), TapJoy fails, giving
     * onFailure("TapJoy") and count 1 with no onSuccess. Vungle then succeeds, the count drops to
     * 0 and onSuccess fires.
     */
    private static void onAdapterBuilderFailure(String adapterName) {
        Log.d(TAG, "onAdapterBuilderFailure:"+adapterName+"/"+mInitializeCount);
        if(mBuilderListener != null) {
            mBuilderListener.onFailure(adapterName);
            if(mInitializeCount == 0) {
                mIsInitialized = true;
                mBuilderListener.onSuccess();
            }
        }
    }

    public static boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Passes null for both device ids, so any ids stored earlier are cleared.
     */
    public static void setDebugEnabled(boolean enabled) {
        setDebugEnabled(enabled, null, null);
    }

    /**
     * Test mode makes init skip every SDK and report success at once, and makes createAdapter
     * return test controllers for any network name. Call it before init.
     */
    public static void setTestEnabled(boolean enabled, String token, String eventToken, String androidId, String gaid, String testBaseUrl) {
        mTestEnabled = enabled;
        mAndroidId = androidId;
        mGAID = gaid;
        TestUtil.setBaseUrl(testBaseUrl);
        SAdjust.getInstance().setTest(enabled, token, eventToken, androidId, gaid);
    }

    /**
     * Overwrites the device ids stored by setTestEnabled. The setups below read the debug flag to
     * turn on SDK logging and test settings, so set it before init.
     */
    public static void setDebugEnabled(boolean enabled, String androidId, String gaid) {
        mDebugEnabled = enabled;
        mAndroidId = androidId;
        mGAID = gaid;
    }

    /**
     * context is the one passed to most SDK inits. activity supplies the Application for the
     * lifecycle callbacks and the package name used by test controllers.
     */
    public static void init(final Activity activity, Context context, AdapterConfig adapterConfig, String appId) {
        final Application application = activity.getApplication();
        // The callbacks fire for every activity in the app. Each one compares against mActivity
        // when it runs, so only the activity from the latest init is forwarded to Tapjoy and
        // IronSource. They are registered by the first init only, so later inits add no second set.
        if(mActivity == null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                    if(mActivity == activity) {
                        Log.d(TAG, "onActivityStarted:" + activity);
                        if(isActive("TapJoy")) {
                            Tapjoy.onActivityStart(activity);
                        }
                    }
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    if(mActivity == activity) {
                        Log.d(TAG, "onActivityResumed:" + activity);
                        if(isActive("ironsource")) {
                            IronSource.onResume(activity);
                        }
                    }
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                    if(mActivity == activity) {
                        Log.d(TAG, "onActivityPaused:" + activity);
                        if(isActive("ironsource")) {
                            IronSource.onPause(activity);
                        }
                    }
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    if(mActivity == activity) {
                        Log.d(TAG, "onActivityStopped:" + activity);
                        if(isActive("TapJoy")) {
                            Tapjoy.onActivityStop(activity);
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                }
            });
        }
        mActivity = activity;
        mContext = context;
        mAppId = appId;
        mPackageName = mActivity.getPackageName();
        // These flags are reset on every init, but mInitializeCount is not. mAdapterActive is
        // made by the first init and kept, so an SDK that reports itself already started, and is
        // skipped below, stays active.
        mApplovinInitialize = false;
        mIronSourceInitialize = false;
        mPangleInitialize = false;
        if(mAdapterActive == null) mAdapterActive = new HashMap<>();
        // In test mode no adapter is started and mAdapterActive stays empty. isActive is then
        // false for every network, and the lifecycle hooks forward nothing.
        if(!mTestEnabled) {
            Map<String, String> adapters = adapterConfig.getAdapters();
            for (Map.Entry<String, String> element : adapters.entrySet()) {
                initAdapter(element.getKey(), element.getValue());
            }
            // Reached with zero when every configured network starts synchronously or skipped
            // itself as already running (for example only facebook and Unity_Ads). No callback
            // would report completion then, so this call does.
            if (mInitializeCount == 0) {
                onAdapterBuilderSuccess();
            }
        } else {
            onAdapterBuilderSuccess();
        }
    }
    
    /**
     * Throws NullPointerException if called before the first init, because mAdapterActive is
     * created there.
     */
    public static boolean isActive(String adapterName) {
        return mAdapterActive.containsKey(adapterName);
    }
    public static boolean testEnabled() {
        return mTestEnabled;
    }
    public static boolean debugEnabled() {
        return mDebugEnabled;
    }

    /**
     * adapterKey starts with "name:format", for example "Vungle:INTERSTITIAL:RTB" gives adapterName
     * "Vungle" and adFormat "INTERSTITIAL". A key without a colon throws
     * ArrayIndexOutOfBoundsException, and segments after the second are ignored.
     */
    public static AdapterController createAdapter(String adapterKey, ControllerListener controllerListener) {
        String[] keys = adapterKey.split(":");
        String adapterName = keys[0];
        String adFormat = keys[1];
        // Test mode returns before any SDK check, so test controllers are made even though no SDK
        // was started.
        if(mTestEnabled) {
            Log.i(TAG, "TestEnabled createAdapter:" + adapterName+" type:"+adFormat);
            return TestAdControllerFactory.getDefault().make(mPackageName, mAppId, mAndroidId, mGAID, adapterKey, adapterName, adFormat, mActivity, controllerListener);
        }
        // Each branch returns null when its SDK is not ready, and so do AdWords and any
        // unrecognized name, so callers must handle null.
        if (adapterName.equals("TapJoy")) {
            if(Tapjoy.isConnected()) {
                return TapjoyAdControllerFactory.getDefault().make(adapterKey, adFormat, mActivity, controllerListener);
            }
            return null;
        }
        if (adapterName.equals("applovin")) {
            if(AppLovinSdk.getInstance(mContext).isEnabled()) {
                return ApplovinAdControllerFactory.getDefault().make(adapterKey, adFormat, mActivity, controllerListener);
            }
            return null;
        }
        if (adapterName.equals("facebook")) {
            if(AudienceNetworkAds.isInitialized(mContext)) {
                return FacebookAdControllerFactory.getDefault().make(adapterKey, adFormat, mActivity, controllerListener);
            }
            return null;
        }
        if (adapterName.equals("ironsource")) {
            // IronSource and Pangle are judged ready by the flag set when their init call was
            // made, not by asking the SDK.
            if(mIronSourceInitialize) {
                return IronSourceAdControllerFactory.getDefault().make(adapterKey, adFormat, mActivity, controllerListener);
            }
            return null;
        }
        if (adapterName.equals("Unity_Ads")) {
            if(UnityAds.isInitialized()) {
                return UnityAdControllerFactory.getDefault().make(adapterKey, adFormat, mActivity, controllerListener);
            }
            return null;
        }
        if (adapterName.equals("Vungle")) {
            if(Vungle.isInitialized()) {
                return VungleAdControllerFactory.getDefault().make(adapterKey, adFormat, mActivity, controllerListener);
            }
            return null;
        }
        if (adapterName.equals("AdWords")) {
            return null;
        }
        if(adapterName.equals("pangle")) {
            if (mPangleInitialize) {
                return PangleAdControllerFactory.getDefault().make(adapterKey, adFormat, mActivity, controllerListener);
            }
            return null;
        }
        Log.i(TAG, "AdapterBuilder createAdapter not matched by "+adapterName+" controller");
        return null;
    }

    /**
     * Diagnostic only: logs each SDK's readiness, runs IronSource's integration check against the
     * activity from init, and changes no state.
     */
    public static void checkAdapter() {
        if(mTestEnabled) {
            Log.i(TAG, "--------------- checkAdapter "+" --------------");
            Log.i(TAG, "--------------- TestEnabled "+" --------------");
            Log.i(TAG, "--------------- checkAdapter "+" --------------");
        } else {
            Log.i(TAG, "--------------- checkAdapter "+" --------------");
            Log.i(TAG, "checkAdapter "+"Tapjoy:"+Tapjoy.isConnected());
            Log.i(TAG, "checkAdapter "+"AppLovin:"+AppLovinSdk.getInstance(mContext).isEnabled());
            Log.i(TAG, "checkAdapter "+"Facebook:"+ AudienceNetworkAds.isInitialized(mContext));
            Log.i(TAG, "checkAdapter "+"UnityAds:"+UnityAds.isInitialized());
            Log.i(TAG, "checkAdapter "+"Vungle:"+Vungle.isInitialized());
            Log.i(TAG, "checkAdapter "+"IronSource:");
            IntegrationHelper.validateIntegration(mActivity);
            Log.i(TAG, "--------------- checkAdapter "+" --------------");
        }
    }

    /**
     * adapterName and adapterKey come from one entry of AdapterConfig's name-to-key map. Names
     * with no branch here, and AdWords, start nothing and are never marked active.
     */
    private static void initAdapter(String adapterName, String adapterKey) {
        Log.d(TAG, "initAdapter adapter:" + adapterName+" / "+adapterKey);
        if(adapterName.equals("TapJoy")) {
            addAdapterTapjoy(adapterKey);
            return;
        }
        if(adapterName.equals("applovin")) {
            addAdapterApplovin();
            return;
        }
        if(adapterName.equals("facebook")) {
            addAdapterFacebook();
            return;
        }
        if(adapterName.equals("ironsource")) {
            addAdapterIronSource(adapterKey);
            return;
        }
        if(adapterName.equals("Unity_Ads")) {
            addAdapterUnity(adapterKey);
            return;
        }
        if(adapterName.equals("Vungle")) {
            addAdapterVungle(adapterKey);
            return;
        }
        if(adapterName.equals("AdWords")) {
            return;
        }
        if(adapterName.equals("pangle")) {
            addAdapterPangle(adapterKey);
            return;
        }
    }

    /**
     * If Tapjoy is already connected, it is skipped without touching the count or mAdapterActive.
     * Otherwise the count rises before connect, so the completion gate waits for one of the two
     * callbacks.
     */
    private static void addAdapterTapjoy(String token) {
        if(Tapjoy.isConnected()) {
            return;
        }
        mInitializeCount++;
        Tapjoy.setDebugEnabled(mDebugEnabled);
        // Connect options. The logging option is added only in debug mode.
        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
        if(mDebugEnabled) {
            hashtable.put("TJC_OPTION_ENABLE_LOGGING", "true");
        }
        Tapjoy.connect(mContext, token, hashtable, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                Log.d(TAG, "Tapjoy onConnectSuccess");
                mInitializeCount--;
                mAdapterActive.put("TapJoy", true);
                onAdapterBuilderSuccess();
            }
            @Override
            public void onConnectFailure() {
                Log.d(TAG, "Tapjoy onConnectFailure");
                mInitializeCount--;
                onAdapterBuilderFailure("TapJoy");
            }
        });
    }

    private static void addAdapterApplovin() {
        // The guard is a per-init flag that init resets, not an SDK query, so each init call
        // starts AppLovin again and counts it again.
        if(mApplovinInitialize) {
            return;
        }
        mInitializeCount++;
        mApplovinInitialize = true;
        if(mDebugEnabled) {
            // In debug mode the stored GAID is registered as a test device.
            AppLovinSdk.getInstance(mContext).getSettings().setTestDeviceAdvertisingIds(Arrays.asList(mGAID));
            AppLovinSdk.getInstance(mContext).getSettings().setVerboseLogging(true);
        }

        // Only a success callback exists here, so the count is decremented only when AppLovin
        // reports it is initialized.
        AppLovinSdk.initializeSdk(mContext, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.d(TAG, "AppLovin onSdkInitialized:"+configuration.getConsentDialogState());
                mInitializeCount--;
                mAdapterActive.put("applovin", true);
                onAdapterBuilderSuccess();
            }
        });
    }

    /**
     * Facebook, IronSource, Unity and Pangle start without a completion callback. They are marked
     * active right after the init call and never touch mInitializeCount.
     */
    private static void addAdapterFacebook() {
        if(AudienceNetworkAds.isInitialized(mContext)) {
            return;
        }
        // Ad test mode follows the debug flag.
        AdSettings.setTestMode(mDebugEnabled);
        if(mDebugEnabled) {
            AdSettings.turnOnSDKDebugger(mContext);
        }
        AudienceNetworkAds.initialize(mContext);
        mAdapterActive.put("facebook", true);
    }

    private static void addAdapterIronSource(String appKey) {
        if(mIronSourceInitialize) {
            return;
        }
        mIronSourceInitialize = true;
        // Demand-only mode, limited to rewarded video and interstitial units. appKey is the
        // configured SDK key.
        IronSource.initISDemandOnly(mActivity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        mAdapterActive.put("ironsource", true);
    }

    private static void addAdapterUnity(String gameId) {
        if(UnityAds.isInitialized()) {
            return;
        }
        UnityAds.setDebugMode(mDebugEnabled);
        // The third argument is Unity's test-mode flag, tied here to the debug flag.
        UnityAds.initialize(mActivity, gameId, mDebugEnabled);
        mAdapterActive.put("Unity_Ads", true);
    }

    private static void addAdapterVungle(String appID) {
        if(Vungle.isInitialized()) {
            return;
        }
        // Counted like Tapjoy: onSuccess and onError both decrement. onAutoCacheAdAvailable only
        // logs and leaves the count alone.
        mInitializeCount++;
        Vungle.init(appID, mContext, new InitCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Vungle onSuccess");
                mInitializeCount--;
                mAdapterActive.put("Vungle", true);
                onAdapterBuilderSuccess();
            }
            @Override
            public void onError(VungleException exception) {
                Log.d(TAG, "Vungle onError:"+exception.getMessage());
                mInitializeCount--;
                onAdapterBuilderFailure("Vungle");
            }
            @Override
            public void onAutoCacheAdAvailable(String message) {
                Log.d(TAG, "Vungle onAutoCacheAdAvailable:"+message);
            }
        });
    }
    private static void addAdapterPangle(String token) {
        // init resets this flag, so a repeated init starts Pangle again. createAdapter reads the
        // same flag as readiness.
        if(mPangleInitialize) {
            return;
        }
        mPangleInitialize = true;
        // token is the configured Pangle app id, built with a fixed app name and the debug flag.
        final TTAdConfig config = new TTAdConfig.Builder()
                .appId(token)
                .appName("SPXADS")
                .debug(mDebugEnabled)
                .build();
        TTAdSdk.init(mActivity, config);
        mAdapterActive.put("pangle", true);
    }

}
