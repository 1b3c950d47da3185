/*
 * Provides one shared entry point that sets up the ad SDK and then hands requests, readiness
 * checks and shows to WaterfallManager. Callers chain createWaterfall, optionally setDebugEnabled,
 * addAdapter and setListener, and then call build. build starts SAdjust and waits for
 * SphinxAdsBase to report success, then loads config with initV3, and only after that initializes
 * WaterfallManager and signals onSdkInitialized. Request, show and info calls work on waterfalls
 * that exist only from that point. Close and reward events from the base SDK go both to the app
 * listener, tagged with the last display id, and to WaterfallManager.
 */
package com.belralix.ads.waterfall;

import android.app.Activity;

import com.belralix.ads.base.BaseConfig;
import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;
import com.belralix.ads.waterfall.base.Config;
import com.belralix.ads.waterfall.listener.ConfigListener;
import com.belralix.ads.waterfall.listener.WaterfallListener;

import java.util.Timer;
import java.util.TimerTask;

public class SphinxAdsWaterfall {
  static private SphinxAdsWaterfall instance = null;

  private boolean mOfflineMode;
  private boolean mInitializeAdjust;

  private Activity mActivity;

  private String mAppId;
  private String mSecret;
  private String mClientVersion;

  private WaterfallListener mWaterfallListener;

  /**
   * Display id from the most recent rewardedVideoShow or interstitialShow. Close and reward
   * callbacks report this value, so they carry the id of the last show call.
   */
  private String mDisplayId;

  /**
   * Creates the instance on the first call. The second null check inside the lock stops two
   * threads that both saw null from each creating one.
   */
  static public SphinxAdsWaterfall getInstance() {
    if (instance == null) {
      synchronized (SphinxAdsWaterfall.class) {
        if (instance == null) {
          instance = new SphinxAdsWaterfall();
        }
      }
    }
    return instance;
  }

  private SphinxAdsWaterfall() {
  }

  /**
   * Sets both offlineMode and initializeAdjust to false.
   */
  public SphinxAdsWaterfall createWaterfall(Activity activity, String appId, String secret, String version) {
    return createWaterfall(activity, appId, secret, version, false, false);
  }

  /**
   * Sets offlineMode to false.
   */
  public SphinxAdsWaterfall createWaterfall(Activity activity, String appId, String secret, String version, boolean initializeAdjust) {
    return createWaterfall(activity, appId, secret, version, false, initializeAdjust);
  }

  /**
   * Stores the settings that build and reload read later. This must run before build, which
   * returns at once while mActivity is null.
   */
  public SphinxAdsWaterfall createWaterfall(Activity activity, String appId, String secret, String version, boolean offlineMode, boolean initializeAdjust) {
    mActivity = activity;
    mAppId = appId;
    mSecret = secret;
    mClientVersion = version;
    mOfflineMode = offlineMode;
    mInitializeAdjust = initializeAdjust;

    SphinxAdsBase.getInstance().createAdapter(activity, mAppId);
    return this;
  }

  public SphinxAdsWaterfall setDebugEnabled(boolean enabled, String androidId, String gaid) {
    SphinxAdsBase.getInstance().setDebugEnabled(enabled, androidId, gaid);
    return this;
  }

  public SphinxAdsWaterfall addAdapter(String adapter) {
    SphinxAdsBase.getInstance().addAdapter(adapter);
    return this;
  }

  public SphinxAdsWaterfall setListener(WaterfallListener waterfallListener) {
    mWaterfallListener = waterfallListener;
    return this;
  }

  public void build() {
    if (mActivity == null) return;

    // SAdjust init runs only when requested, but setConfig and userActive run on every build. The
    // second setConfig argument is the text "null".
    if (mInitializeAdjust) {
      SAdjust.getInstance().init(mActivity, SphinxAdsBase.getInstance().debugEnabled());
    }
    SAdjust.getInstance().setConfig(mClientVersion, "null", SphinxAdsBase.getInstance().debugEnabled());
    SAdjust.getInstance().userActive();

    // Set before the SphinxAdsBase.build call at the end. On success, config loads first, and
    // WaterfallManager starts only inside onConfigInitialized, so its waterfalls are built from
    // the loaded config. onFailure does nothing, so onSdkInitialized is not called in that case.
    SphinxAdsBase.getInstance().setBuilderListener(new BuilderListener() {
      public void onSuccess() {
        Config.getInstance().initV3(mActivity, mAppId, mSecret, BaseConfig.getOfflineJson(), mOfflineMode, new ConfigListener() {
          @Override
          public void onConfigInitialized() {
            WaterfallManager.getInstance().init(mActivity, mClientVersion);
            if (mWaterfallListener != null) {
              mWaterfallListener.onSdkInitialized();
            }
          }
        });
      }

      public void onFailure(String error) {}
    });

    // Only the overloads that carry partition and layer indexes act. The others are empty.
    SphinxAdsBase.getInstance().setManagerListener(new ManagerListener() {
      @Override
      public void onLoaded(String adapter, String type, String placementId) {}

      @Override
      public void onLoadFailed(String adapter, String type, String placementId) {}

      @Override
      public void onShow(String adapter, String type, String placementId) {}

      @Override
      public void onClose(String adapter, String type, String placementId, boolean fixed) {}

      @Override
      public void onRewarded(String adapter, String type, String placementId) {}

      @Override
      public void onLoaded(String adapter, String type, String placementId, int partitionIndex, int layerIndex) {

      }

      @Override
      public void onLoadFailed(String adapter, String type, String placementId, int partitionIndex, int layerIndex) {

      }

      @Override
      public void onShow(String adapter, String type, String placementId, int partitionIndex, int layerIndex) {

      }

      @Override
      public void onClose(String adapter, String type, String placementId, int partitionIndex, int layerIndex,  boolean fixed) {
        // The app is notified first, then WaterfallManager updates the partition that served the
        // ad.
        if (mWaterfallListener != null) {
          mWaterfallListener.onClosed(mDisplayId, adapter, type, placementId, fixed);
        }

        WaterfallManager.getInstance().onClose(adapter, type, partitionIndex, layerIndex, fixed);
      }

      @Override
      public void onRewarded(String adapter, String type, String placementId, int partitionIndex, int layerIndex) {
        if (mWaterfallListener != null) {
          mWaterfallListener.onRewarded(mDisplayId, adapter, type, placementId);
        }

        WaterfallManager.getInstance().onRewarded(adapter, type, partitionIndex, layerIndex);
      }
    });

    SphinxAdsBase.getInstance().build();
  }

  /**
   * Stops loading at once. After 3000 ms, on the Timer's thread, it destroys the waterfalls,
   * fetches config again and rebuilds with initWaterfall. That reuses the activity and client
   * version from the first init and does not register lifecycle callbacks again.
   */
  public void reload() {
    WaterfallManager.getInstance().stop();

    // One-shot run. Each call creates a new Timer, and its thread ends once the task has run.
    final Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
      @Override
      public void run() {
        timer.cancel();
        WaterfallManager.getInstance().destroy();

        // Between destroy and onConfigInitialized, WaterfallManager reports not initialized and
        // holds no waterfalls.
        Config.getInstance().initV3(mActivity, mAppId, mSecret, BaseConfig.getOfflineJson(), mOfflineMode, new ConfigListener() {
          @Override
          public void onConfigInitialized() {
            WaterfallManager.getInstance().initWaterfall();
          }
        });
      }
    };

    timer.schedule(timerTask, 3000);
  }

  /**
   * False before the first config load, and during the reload gap between destroy and
   * initWaterfall.
   */
  public boolean isInitialized() {
    return WaterfallManager.getInstance().isInitialized();
  }

  /**
   * The four custom parameters come straight from the loaded global config.
   */
  public String getCustomParameter1() {
    return WaterfallManager.getInstance().getCustomParameter1();
  }

  public String getCustomParameter2() {
    return WaterfallManager.getInstance().getCustomParameter2();
  }

  public String getCustomParameter3() {
    return WaterfallManager.getInstance().getCustomParameter3();
  }

  public String getCustomParameter4() {
    return WaterfallManager.getInstance().getCustomParameter4();
  }

  /**
   * True when the client version lies inside the config's update range.
   */
  public boolean checkUpdate() {
    return WaterfallManager.getInstance().checkUpdate();
  }

  /**
   * True after the activity resumes from a pause that lasted at least the configured number of
   * hours.
   */
  public boolean checkRestart() {
    return WaterfallManager.getInstance().checkRestart();
  }

  public void rewardedVideoRequest(String did) {
    WaterfallManager.getInstance().rewardedVideoRequest(did);
  }

  public void interstitialRequest(String did) {
    WaterfallManager.getInstance().interstitialRequest(did);
  }

  /**
   * Also reports the readiness check through SAdjust, naming the layer that would be shown.
   */
  public boolean isRewardedVideoReady() {
    return WaterfallManager.getInstance().isRewardedVideoReadySendEvent();
  }

  public void rewardedVideoShow(String did) {
    // Recorded before showing, so the close and reward callbacks of this display carry the id.
    mDisplayId = did;
    // Passes the app listener so an interstitial shown in place of a video can report the reward
    // directly.
    WaterfallManager.getInstance().rewardedVideoShow(did, mWaterfallListener);
  }

  public boolean isInterstitialReady() {
    return WaterfallManager.getInstance().isInterstitialReadySendEvent();
  }

  public void interstitialShow(String did) {
    mDisplayId = did;
    WaterfallManager.getInstance().interstitialShow(did);
  }

  public String getAdjustAttributionNetwork() {
    return SAdjust.getInstance().getAdjustAttributionNetwork();
  }

  public void userAlive() {
    SAdjust.getInstance().userAlive();
  }

  public void fixUnexpectedShutdown() {
    SphinxAdsBase.getInstance().fixUnexpectedShutdown();
  }

  public String getRewardedVideoReadyInfo() {
    return WaterfallManager.getInstance().getReadyLayerInfo("REWARDED_VIDEO");
  }

  public String getInterstitialReadyInfo() {
    return WaterfallManager.getInstance().getReadyLayerInfo("INTERSTITIAL");
  }
}
