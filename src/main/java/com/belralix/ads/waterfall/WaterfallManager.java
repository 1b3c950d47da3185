/*
 * Keeps one rewarded-video Waterfall and one interstitial Waterfall, built from Config's global
 * settings and per-type lists, and answers request, readiness and show calls against them. init
 * registers activity lifecycle callbacks and calls initWaterfall. stop, destroy and initWaterfall
 * let the facade rebuild after a config reload. With interstitialSupplement set, a ready
 * interstitial stands in for a missing rewarded video in readiness checks, shows and reported
 * info, and the reward is granted right after that show. Pause and resume of the tracked activity
 * set the restart flag, and checkUpdate compares dotted versions against the configured range.
 */
package com.belralix.ads.waterfall;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belralix.ads.base.SAdjust;
import com.belralix.ads.mixed.listener.MixedListener;
import com.belralix.ads.waterfall.base.Config;
import com.belralix.ads.waterfall.base.Layer;
import com.belralix.ads.waterfall.base.Partition;
import com.belralix.ads.waterfall.base.Waterfall;
import com.belralix.ads.waterfall.listener.WaterfallListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterfallManager {
  private static final String TAG = "SPXWaterfall Manager";

  private Activity mActivity;

  private String mClientVersion;

  private static WaterfallManager instance = null;

  private Waterfall mRewardedVideoWaterfall;
  private Waterfall mInterstitialWaterfall;

  /**
   * Reread from Config on each initWaterfall. All getters and flags below read it, so they depend
   * on initWaterfall having run.
   */
  Config.GlobalConfig mGlobalConfig;

  private boolean mIsInitialized;

  /**
   * Time of the last pause in ms. A value of 0 means no pause has been seen, and onPause then
   * skips the restart check.
   */
  private long mPauseTime = 0;
  private boolean mRestart;

  static public WaterfallManager getInstance() {
    if (instance == null) {
      synchronized (WaterfallManager.class) {
        if (instance == null) {
          instance = new WaterfallManager();
        }
      }
    }
    return instance;
  }

  private WaterfallManager() {
  }

  public void init(Activity activity, String clientVersion) {
    // These callbacks fire for every activity in the app, so the handlers react only when the
    // activity is mActivity.
    activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

      }

      @Override
      public void onActivityStarted(@NonNull Activity activity) {

      }

      @Override
      public void onActivityResumed(@NonNull Activity activity) {
        if (mActivity == activity) {
          Log.d(TAG, "onActivityResumed:" + activity);
          // onPause(false) is the resume path.
          onPause(false);
        }
      }

      @Override
      public void onActivityPaused(@NonNull Activity activity) {
        if (mActivity == activity) {
          Log.d(TAG, "onActivityPaused:" + activity);
          onPause(true);
        }
      }

      @Override
      public void onActivityStopped(@NonNull Activity activity) {

      }

      @Override
      public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

      }

      @Override
      public void onActivityDestroyed(@NonNull Activity activity) {

      }
    });

    mActivity = activity;

    mClientVersion = clientVersion;

    initWaterfall();
  }

  public void initWaterfall() {
    // Waterfalls from an earlier init that were not destroyed stop loading before they are replaced.
    if (mRewardedVideoWaterfall != null) mRewardedVideoWaterfall.destroy();
    if (mInterstitialWaterfall != null) mInterstitialWaterfall.destroy();

    mGlobalConfig = Config.getInstance().getGlobalConfig();

    // Both waterfalls share the same wake and sleep settings and differ only in type and layer
    // list.
    mRewardedVideoWaterfall = new Waterfall(mActivity, "REWARDED_VIDEO", mGlobalConfig.forceWake, mGlobalConfig.consecutiveFail, mGlobalConfig.sleepTime, mGlobalConfig.sleepCoefficient, Config.getInstance().getRewardedVideoList());
    mInterstitialWaterfall = new Waterfall(mActivity, "INTERSTITIAL", mGlobalConfig.forceWake, mGlobalConfig.consecutiveFail, mGlobalConfig.sleepTime, mGlobalConfig.sleepCoefficient, Config.getInstance().getInterstitialList());

    mRewardedVideoWaterfall.load();
    mInterstitialWaterfall.load();

    // Set only after both waterfalls are built and loading.
    mIsInitialized = true;
  }

  /**
   * Stops loading but keeps the waterfalls, unlike destroy. It also clears any pending restart.
   */
  public void stop() {
    mRestart = false;

    mRewardedVideoWaterfall.stop();
    mInterstitialWaterfall.stop();
  }

  /**
   * Clears state so isInitialized reports false. The waterfall fields stay null until
   * initWaterfall runs again.
   */
  public void destroy() {
    mRestart = false;

    mIsInitialized = false;

    mRewardedVideoWaterfall.destroy();
    mInterstitialWaterfall.destroy();

    mRewardedVideoWaterfall = null;
    mInterstitialWaterfall = null;
  }

  public boolean isInitialized() {
    return mIsInitialized;
  }

  public String getCustomParameter1() {
    return mGlobalConfig.customParameter1;
  }

  public String getCustomParameter2() {
    return mGlobalConfig.customParameter2;
  }

  public String getCustomParameter3() {
    return mGlobalConfig.customParameter3;
  }

  public String getCustomParameter4() {
    return mGlobalConfig.customParameter4;
  }

  public boolean checkUpdate() {
    // Without forceUpdate, no range check is made.
    if (!mGlobalConfig.forceUpdate) return false;

    String min = mGlobalConfig.minVersion;
    String max = mGlobalConfig.maxVersion;

    String version = mClientVersion;

    String[] minSplit = min.split("[.]");
    String[] maxSplit = max.split("[.]");
    String[] versionSplit = version.split("[.]");

    // If any version has fewer than three dotted parts, the result is false. Parts past the third
    // are ignored.
    if (versionSplit.length < 3) return false;
    if (maxSplit.length < 3) return false;
    if (minSplit.length < 3) return false;

    long minVer = 0;
    long maxVer = 0;
    long clientVer = 0;
    int maxSplitIndex = 0;

    // Finds the longest part across all three versions so that each part fits in its own digit
    // block.
    for (int i = 0; i < 3; i++) {
      if (minSplit[i].length() > maxSplitIndex) {
        maxSplitIndex = minSplit[i].length();
      }

      if (maxSplit[i].length() > maxSplitIndex) {
        maxSplitIndex = maxSplit[i].length();
      }

      if (versionSplit[i].length() > maxSplitIndex) {
        maxSplitIndex = versionSplit[i].length();
      }
    }

    // Example: min "1.2.0", max "1.10.0", client "1.5.3". The longest part is 2 digits, so
    // multiply is 1000. That gives min 1002000, max 1010000 and client 1005003, so the result is
    // true.
    long multiply = (long) Math.pow(10, maxSplitIndex + 1);

    for (int i = 0; i < 3; i++) {
      int minTmp = Integer.parseInt(minSplit[i]);
      int maxTmp = Integer.parseInt(maxSplit[i]);
      int verTmp = Integer.parseInt(versionSplit[i]);

      // The three parts are weighted by multiply squared, by multiply and by 1, which packs each
      // version into one comparable number.
      long pow = (long) Math.pow(multiply, 2 - i);

      minVer += minTmp * pow;
      maxVer += maxTmp * pow;
      clientVer += verTmp * pow;
    }

    Log.d(TAG, "checkUpdate min:" + minVer + " max:" + maxVer + " client:" + clientVer);

    // The lower bound is inclusive and the upper is exclusive, so a client equal to max returns
    // false.
    return clientVer >= minVer && clientVer < maxVer;
  }

  /**
   * Pause records the time and clears the restart flag. Resume sets mRestart when the pause lasted
   * at least disableRestart hours.
   */
  private void onPause(boolean pause) {
    if (!mIsInitialized) return;

    if (pause) {
      mPauseTime = System.currentTimeMillis();
      mRestart = false;

      Log.d(TAG, "onPause:" + pause + " Time:" + mPauseTime);
    } else {
      long now = System.currentTimeMillis();
      long delta = now - mPauseTime;

      // A restart needs a recorded pause and a non-zero disableRestart. The hour count truncates,
      // so 1 h 59 min counts as 1.
      if (mPauseTime != 0 && mGlobalConfig.disableRestart != 0) {
        long hour = delta / 1000 / 60 / 60;
        // Example: with disableRestart 2 and a pause of 3 h, hour is 3, which is at least 2, so
        // mRestart becomes true.
        if (hour >= mGlobalConfig.disableRestart) {
          mRestart = true;
        }
      }

      Log.d(TAG, "onPause:" + pause + " Time:" + mPauseTime + " nowTime:" + now + " disableRestart:" + mGlobalConfig.disableRestart + " deltaTime:" + delta + "(" + (delta / 1000 / 60 / 60) + ") Restart:" + mRestart);
    }
  }

  public boolean checkRestart() {
    return mRestart;
  }

  /**
   * Logs the request, wakes the waterfall, and reports requestNoDisplay when nothing could be
   * shown now.
   */
  public void rewardedVideoRequest(String did) {
    SAdjust.getInstance().adRequest("REWARDED_VIDEO", did);

    if (!mGlobalConfig.interstitialSupplement) {
      mRewardedVideoWaterfall.forceWake();

      if (!mRewardedVideoWaterfall.isReady()) {
        SAdjust.getInstance().requestNoDisplay("REWARDED_VIDEO");
      }
    } else {
      // With supplement on, both waterfalls are woken, and a missing display is reported only if
      // neither is ready.
      mRewardedVideoWaterfall.forceWake();
      mInterstitialWaterfall.forceWake();

      if (!mRewardedVideoWaterfall.isReady() && !mInterstitialWaterfall.isReady()) {
        SAdjust.getInstance().requestNoDisplay("REWARDED_VIDEO");
      }
    }
  }

  public void interstitialRequest(String did) {
    SAdjust.getInstance().adRequest("INTERSTITIAL", did);

    mInterstitialWaterfall.forceWake();

    if (!mInterstitialWaterfall.isReady()) {
      SAdjust.getInstance().requestNoDisplay("INTERSTITIAL");
    }
  }

  /**
   * Applies the same rule as the SendEvent variant, without reporting anything.
   */
  public boolean isRewardedVideoReady() {
    boolean rewardedVideoReady = mRewardedVideoWaterfall.isReady();
    boolean interstitialReady = false;
    if (!rewardedVideoReady && mGlobalConfig.interstitialSupplement) {
      interstitialReady = mInterstitialWaterfall.isReady();
    }

    return rewardedVideoReady || interstitialReady;
  }

  public boolean isRewardedVideoReadySendEvent() {
    boolean rewardedVideoReady = mRewardedVideoWaterfall.isReady();
    boolean interstitialReady = false;
    if (!rewardedVideoReady && mGlobalConfig.interstitialSupplement) {
      interstitialReady = mInterstitialWaterfall.isReady();
    }

    // The reported type and layer follow what would be shown. Interstitial info is used only when
    // the rewarded video is not ready and the interstitial is.
    Layer.Info info = mRewardedVideoWaterfall.getReadyLayerInfo();

    String type = "REWARDED_VIDEO";
    if (interstitialReady) {
      type = "INTERSTITIAL";
      info = mInterstitialWaterfall.getReadyLayerInfo();
    }

    // The text "null" is sent when no layer is ready.
    String adapter = "null";
    String placementId = "null";

    if (info != null){
      adapter = info.adapter;
      placementId = info.placementId;
    }

    SAdjust.getInstance().adCheckReady(type, adapter, placementId, rewardedVideoReady || interstitialReady);

    return rewardedVideoReady || interstitialReady;
  }

  /**
   * Shows the rewarded video if it is ready, or else a ready interstitial when supplement is on.
   * If neither applies, nothing is shown and no callback fires.
   */
  public void rewardedVideoShow(String did, WaterfallListener waterfallListener) {
    if (mRewardedVideoWaterfall.isReady()) {
      mRewardedVideoWaterfall.show(did);
    } else {
      if (mGlobalConfig.interstitialSupplement && mInterstitialWaterfall.isReady()) {
        // Read before show() so the reward goes to the layer chosen for this display.
        Layer.Info info = mInterstitialWaterfall.getReadyLayerInfo();

        mInterstitialWaterfall.show(did);

        SAdjust.getInstance().videoToImage();

        if (waterfallListener != null) {
          waterfallListener.onRewarded(did, info.adapter, info.type, info.placementId);
        }
        mInterstitialWaterfall.getPartition(info.partitionIndex).onRewarded(info.layerIndex);
      }
    }
  }

  /**
   * Same flow as the overload above, for a MixedListener.
   */
  public void rewardedVideoShow(String did, MixedListener mixedListener) {
    if (mRewardedVideoWaterfall.isReady()) {
      mRewardedVideoWaterfall.show(did);
    } else {
      if (mGlobalConfig.interstitialSupplement && mInterstitialWaterfall.isReady()) {
        Layer.Info info = mInterstitialWaterfall.getReadyLayerInfo();

        mInterstitialWaterfall.show(did);

        SAdjust.getInstance().videoToImage();

        if (mixedListener != null) {
          mixedListener.onRewarded(did, info.adapter, info.type, info.placementId);
        }
        mInterstitialWaterfall.getPartition(info.partitionIndex).onRewarded(info.layerIndex);
      }
    }
  }

  public boolean isInterstitialReady() {
    return mInterstitialWaterfall.isReady();
  }

  /**
   * Reports the check through SAdjust, with "null" adapter and placement when no layer is ready.
   */
  public boolean isInterstitialReadySendEvent() {
    boolean ready = mInterstitialWaterfall.isReady();

    Layer.Info info = mInterstitialWaterfall.getReadyLayerInfo();

    String adapter = "null";
    String placementId = "null";

    if (info != null){
      adapter = info.adapter;
      placementId = info.placementId;
    }

    SAdjust.getInstance().adCheckReady("INTERSTITIAL", adapter, placementId, ready);

    return ready;
  }

  /**
   * Shows nothing when no interstitial is ready.
   */
  public void interstitialShow(String did) {
    if (mInterstitialWaterfall.isReady()) {
      mInterstitialWaterfall.show(did);
    }
  }

  /**
   * Routes the event to the partition and layer that served the ad. Any other type is ignored, and
   * adapter is not used.
   */
  public void onClose(String adapter, String type, int partitionIndex, int layerIndex, boolean fixed) {
    if (type.equals("REWARDED_VIDEO")) {
      mRewardedVideoWaterfall.getPartition(partitionIndex).onClose(layerIndex, fixed);
    } else if (type.equals("INTERSTITIAL")) {
      mInterstitialWaterfall.getPartition(partitionIndex).onClose(layerIndex, fixed);
    }
  }

  public void onRewarded(String adapter, String type, int partitionIndex, int layerIndex) {
    if (type.equals("REWARDED_VIDEO")) {
      mRewardedVideoWaterfall.getPartition(partitionIndex).onRewarded(layerIndex);
    } else if (type.equals("INTERSTITIAL")) {
      mInterstitialWaterfall.getPartition(partitionIndex).onRewarded(layerIndex);
    }
  }

  /**
   * Returns null for any other type.
   */
  public List<Partition> getPartitionList(String type) {
    if (type.equals("REWARDED_VIDEO")) {
      return mRewardedVideoWaterfall.getPartitionList();
    } else if (type.equals("INTERSTITIAL")) {
      return mInterstitialWaterfall.getPartitionList();
    }
    return null;
  }

  /**
   * Example: with supplement on, no rewarded layer ready and an interstitial ready, a request for
   * "REWARDED_VIDEO" reports ready true and ad_type "2". With nothing ready, it reports ready
   * false, adapter "null" and cpm "0".
   */
  public String getReadyLayerInfo(String type) {
    Layer.Info info = null;
    if (type.equals("REWARDED_VIDEO")) {
      info = mRewardedVideoWaterfall.getReadyLayerInfo();
    } else if (type.equals("INTERSTITIAL")) {
      info = mInterstitialWaterfall.getReadyLayerInfo();
    }

    if (mGlobalConfig.interstitialSupplement) {
      if (type.equals("REWARDED_VIDEO") && info == null) {
        info = mInterstitialWaterfall.getReadyLayerInfo();
        if (info != null) {
          type = "INTERSTITIAL";
        }
      }
    }

    boolean ready = false;
    String adapter = "null";
    String placementId = "null";
    String cpm = "0";

    if (info != null) {
      ready = true;
      adapter = info.adapter;
      placementId = info.placementId;
      cpm = "" + info.cpm;
    }

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("ready", ready);
      // ad_type follows the type after any switch: "1" for rewarded video, "2" for anything else.
      jsonObject.put("ad_type", type.equals("REWARDED_VIDEO") ? "1" : "2");
      jsonObject.put("ad_network_id", adapter);
      jsonObject.put("ad_placement_id", placementId);
      jsonObject.put("ad_cpm", cpm);
    } catch (JSONException e) {
      // Returns null if building the JSON fails.
      return null;
    }
    return String.valueOf(jsonObject);
  }
}
