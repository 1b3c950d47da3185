/*
 * Puts a waterfall ad manager and an RTB ad manager behind one singleton for showing
 * rewarded-video and interstitial ads. Callers chain createWaterfall and the optional setters,
 * then call build. Build sets up Adjust, registers a builder listener and a manager listener on
 * SphinxAdsBase, and then starts SphinxAdsBase. Once config loads, it initializes
 * WaterfallManager, indexes each waterfall layer by a string key, gives RTB placement ids and
 * settings to RTBManager, and reports onSdkInitialized. Ready checks and shows ask RTBManager
 * first and fall back to the waterfall, while ad callbacks go back to the manager that produced
 * them.
 */
package com.belralix.ads.mixed;

import android.app.Activity;
import android.util.Log;

import com.belralix.ads.base.BaseConfig;
import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.gen.Constants;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;
import com.belralix.ads.mixed.listener.MixedListener;
import com.belralix.ads.rtb.RTBManager;
import com.belralix.ads.waterfall.WaterfallManager;
import com.belralix.ads.waterfall.base.Config;
import com.belralix.ads.waterfall.base.Layer;
import com.belralix.ads.waterfall.base.Partition;
import com.belralix.ads.waterfall.listener.ConfigListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sphinx Ads Mixed
 */
public class SphinxAdsMixed {
	private static final String TAG = "SPXMixed";
	/**
	 * Created lazily by getInstance; all the state below lives on this one object.
	 */
	private static SphinxAdsMixed instance;
	private boolean mInitializeAdjust;
	private Activity mActivity;
	/**
	 * Saved by createWaterfall and reused by build and reload for every config request; mDisplayId
	 * instead holds the id from the latest show call.
	 */
	private String mAppId, mSecret, mClientVersion, mDisplayId;
	/**
	 * Layer info keyed as adapter:type:WATERFALL:partitionIndex:layerIndex; null until the first
	 * config load, then replaced by a new map on each load.
	 */
	private Map<String, Layer.Info> mWaterfallLayer;
	private MixedListener mMixedListener;
	/**
	 * Passed to Config.initV4 on every config load, in build and in reload.
	 */
	private boolean mOfflineMode;

	private SphinxAdsMixed() {}

	/**
	 * Double-checked locking: the synchronized block is entered only while no instance exists, and
	 * the second null check keeps two threads that both passed the first check from each creating
	 * an object.
	 */
	public static SphinxAdsMixed getInstance() {
		if(instance == null) {
			synchronized (SphinxAdsMixed.class) {
				if(instance == null) instance = new SphinxAdsMixed();
			}
		}
		return instance;
	}

	/**
	 * Defaults to online mode and skips Adjust initialization.
	 */
	public SphinxAdsMixed createWaterfall(Activity activity, String appId, String clientSecret, String clientVersion) {
		return createWaterfall(activity, appId, clientSecret, clientVersion, false, false);
	}

	/**
	 * Same as the full overload with offline mode set to false.
	 */
	public SphinxAdsMixed createWaterfall(Activity activity, String appId, String clientSecret, String clientVersion, boolean initializeAdjust) {
		return createWaterfall(activity, appId, clientSecret, clientVersion, false, initializeAdjust);
	}

	/**
	 * Only records the settings and creates the base adapter; nothing loads until build, which
	 * returns at once if the activity given here was null.
	 */
	public SphinxAdsMixed createWaterfall(Activity activity, String appId, String clientSecret, String clientVersion, boolean offlineMode, boolean initializeAdjust) {
		mActivity = activity;
		mAppId = appId;
		mSecret = clientSecret;
		mClientVersion = clientVersion;
		mOfflineMode = offlineMode;
		mInitializeAdjust = initializeAdjust;
		SphinxAdsBase.getInstance().createAdapter(mActivity, mAppId);
		return this;
	}

	/**
	 * Forwards to SphinxAdsBase; build reads debugEnabled() from there when it configures Adjust,
	 * so call this before build.
	 */
	public SphinxAdsMixed setDebugEnabled(boolean enabled, String androidId, String gaid) {
		SphinxAdsBase.getInstance().setDebugEnabled(enabled, androidId, gaid);
		return this;
	}

	/**
	 * Forwards one adapter name to SphinxAdsBase and returns this for chaining, like the other
	 * setters.
	 */
	public SphinxAdsMixed addAdapter(String adapter) {
		SphinxAdsBase.getInstance().addAdapter(adapter);
		return this;
	}

	/**
	 * May be left null; each callback here checks it for null before calling it.
	 */
	public SphinxAdsMixed setListener(MixedListener mixedListener) {
		mMixedListener = mixedListener;
		return this;
	}

	public void build() {
		// Returns silently when createWaterfall was never called or was given a null activity, so
		// no listener is set and nothing starts.
		if(mActivity == null) return;
		if(mInitializeAdjust) SAdjust.getInstance().init(mActivity, SphinxAdsBase.getInstance().debugEnabled());
		// Adjust receives the literal string "null" as the A/B group until config arrives;
		// onConfigInitialized sets it again with the real group id.
		SAdjust.getInstance().setConfig(mClientVersion, "null", SphinxAdsBase.getInstance().debugEnabled());
		SAdjust.getInstance().userActive();
		Log.d(TAG, "build start");
		// Both listeners are registered before SphinxAdsBase.build() is called at the end of this
		// method.
		SphinxAdsBase.getInstance().setBuilderListener(new BuilderListener() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "config init");
				// Config loading starts only after SphinxAdsBase reports success;
				// BaseConfig.getOfflineJson() is passed together with mOfflineMode.
				Config.getInstance().initV4(mActivity, mAppId, mSecret, BaseConfig.getOfflineJson(), mOfflineMode, new ConfigListener() {
					@Override
					public void onConfigInitialized() {
						Log.d(TAG, "config success");
						// A missing version config yields the string "null", the same placeholder
						// used before config loaded.
						String latestAbTestGroupId = (Config.getInstance().getVersionConfig() != null) ? Config.getInstance().getVersionConfig().abTestGroupId : "null";
						SAdjust.getInstance().setConfig(mClientVersion, latestAbTestGroupId, SphinxAdsBase.getInstance().debugEnabled());
						// WaterfallManager is initialized before its partition lists are read
						// below.
						WaterfallManager.getInstance().init(mActivity, mClientVersion);
						// The map is rebuilt from scratch, so a layer dropped from the new config
						// no longer matches any callback.
						mWaterfallLayer = new HashMap<>();
						List<Partition> rewardFormatPartition = WaterfallManager.getInstance().getPartitionList(Constants.AD_TYPE_REWARDED_VIDEO);
						List<Partition> interstitialFormatPartition = WaterfallManager.getInstance().getPartitionList(Constants.AD_TYPE_INTERSTITIAL);
						for(int i = 0; i < rewardFormatPartition.size(); i++) {
							Partition partition = rewardFormatPartition.get(i);
							List<Layer> layerList = partition.getLayerList();
							for(int j = 0; j < layerList.size(); j++) {
								Layer.Info info = layerList.get(j).getInfo();
								// Example key: "pangle:REWARDED_VIDEO:WATERFALL:0:2". Callbacks
								// rebuild the key from the partition and layer indexes they
								// receive. A duplicate key
								// keeps the last layer.
								String key = info.adapter + ":" + info.type + ":WATERFALL:" + info.partitionIndex + ":" + info.layerIndex;
								mWaterfallLayer.put(key, info);
							}
						}
						// Interstitial layers go into the same map under the same key scheme; the
						// type field in the key keeps them apart from rewarded layers.
						for(int i = 0; i < interstitialFormatPartition.size(); i++) {
							Partition partition = interstitialFormatPartition.get(i);
							List<Layer> layerList = partition.getLayerList();
							for(int j = 0; j < layerList.size(); j++) {
								Layer.Info info = layerList.get(j).getInfo();
								String key = info.adapter + ":" + info.type + ":WATERFALL:" + info.partitionIndex + ":" + info.layerIndex;
								mWaterfallLayer.put(key, info);
							}
						}
						List<Config.AdRTBConfig> rtbNetworkList = Config.getInstance().getRTBList();
						// With no RTB list, no placement ids are registered, but RTBManager.init
						// still runs with the RTB settings from Config.
						if(rtbNetworkList != null) {
							for (int i = 0; i < rtbNetworkList.size(); i++) {
								Config.AdRTBConfig rtb = rtbNetworkList.get(i);
								RTBManager.getInstance().setAdapterPlacementId(rtb.networkId, rtb.rewardedVideoPlacementId, rtb.interstitialPlacementId);
							}
						}
						// Placement ids are registered above before init receives the sleep times,
						// fail limit, load timeout, guaranteed price and the per-network cent
						// flags from Config.
						RTBManager.getInstance().init(mActivity, Config.getInstance().getRTBSleepTime(), Config.getInstance().getRTBConsecutiveFailCount(), Config.getInstance().getRTBConsecutiveFailSleepTime(), Config.getInstance().getRTBLoadTimeout(), Config.getInstance().getRTBGuaranteedPrice(), Config.getInstance().getRTBIsCents(), Config.getInstance().getRTBFacebook2Cents(), Config.getInstance().getRTBApplovin2Cents(), Config.getInstance().getRTBTapjoy2Cents());
						Log.d(TAG, "build success");
						if (mMixedListener != null) {
							Log.d(TAG, "build onSdkInitialized");
							// Fires only after both managers are set up; reload fires it again
							// when it finishes.
							mMixedListener.onSdkInitialized();
						}
					}
				});
			}
			@Override
			public void onFailure(String message) {

			}
		});
		// Events without indexes come from RTB and go to RTBManager; events with partition and
		// layer indexes come from waterfall layers.
		SphinxAdsBase.getInstance().setManagerListener(new ManagerListener() {
			@Override
			public void onLoaded(String adapter, String adType, String placementId) {
				// RTBManager receives only the adapter and the ad type; placementId is not passed
				// on.
				RTBManager.getInstance().onLoaded(adapter, adType);
			}

			@Override
			public void onLoadFailed(String adapter, String adType, String placementId) {
				RTBManager.getInstance().onLoadFailed(adapter, adType);
			}

			@Override
			public void onClose(String adapter, String adType, String placementId, boolean fixed) {
				// The app listener is told first, with mDisplayId from the most recent show call,
				// and RTBManager second.
				if(mMixedListener != null) mMixedListener.onClosed(mDisplayId, adapter, adType, placementId, fixed);
				RTBManager.getInstance().onClose(adapter, adType, fixed);
			}

			@Override
			public void onShow(String adapter, String adType, String placementId) {

			}

			@Override
			public void onRewarded(String adapter, String adType, String placementId) {
				if(mMixedListener != null) mMixedListener.onRewarded(mDisplayId, adapter, adType, placementId);
				RTBManager.getInstance().onRewarded(adapter, adType);
			}

			@Override
			public void onLoaded(String adapter, String adType, String placementId, int partitionIndex, int layerIndex) {
				// Rebuilds the key used in onConfigInitialized; a miss is ignored, and so is any
				// event that arrives before config loaded, while the map is still null.
				String key = adapter + ":" + adType + ":WATERFALL:" + partitionIndex + ":" + layerIndex;
				if(mWaterfallLayer != null && mWaterfallLayer.containsKey(key)) {
					Layer.Info info = mWaterfallLayer.get(key);
					// Sends the layer's type, adapter, placement, partition and layer numbers and
					// cpm with true on load; onShow below sends the same layer with false.
					RTBManager.getInstance().setWaterfallLayer(info.type, info.adapter, info.placementId, info.partitionNumber, info.layerNumber, info.cpm, true);
				}
			}

			@Override
			public void onLoadFailed(String adapter, String adType, String placementId, int partitionIndex, int layerIndex) {
			}

			@Override
			public void onClose(String adapter, String adType, String placementId, int partitionIndex, int layerIndex, boolean fixed) {
				if(mMixedListener != null) mMixedListener.onClosed(mDisplayId, adapter, adType, placementId, fixed);
				// Waterfall close and reward events go back to WaterfallManager with the layer
				// position, not to RTBManager.
				WaterfallManager.getInstance().onClose(adapter, adType, partitionIndex, layerIndex, fixed);
			}

			@Override
			public void onShow(String adapter, String adType, String placementId, int partitionIndex, int layerIndex) {
				String key = adapter + ":" + adType + ":WATERFALL:" + partitionIndex + ":" + layerIndex;
				if(mWaterfallLayer != null && mWaterfallLayer.containsKey(key)) {
					Layer.Info info = mWaterfallLayer.get(key);
					RTBManager.getInstance().setWaterfallLayer(info.type, info.adapter, info.placementId, info.partitionNumber, info.layerNumber, info.cpm, false);
				}
			}

			@Override
			public void onRewarded(String adapter, String adType, String placementId, int partitionIndex, int layerIndex) {
				if(mMixedListener != null) mMixedListener.onRewarded(mDisplayId, adapter, adType, placementId);
				WaterfallManager.getInstance().onRewarded(adapter, adType, partitionIndex, layerIndex);
			}
		});
		SphinxAdsBase.getInstance().build();
	}

	/**
	 * Stops the waterfall at once. After a 3000 ms delay on a Timer thread, it destroys both
	 * managers and repeats the config load, and callers get onSdkInitialized again when it
	 * finishes.
	 */
	public void reload() {
		WaterfallManager.getInstance().stop();
		// The timer's thread ends once its one task has run.
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				// Runs on the Timer thread, so the teardown and initV4 happen off the caller's
				// thread.
				WaterfallManager.getInstance().destroy();
				RTBManager.getInstance().destroy();
				Config.getInstance().initV4(mActivity, mAppId, mSecret, BaseConfig.getOfflineJson(), mOfflineMode, new ConfigListener() {
					@Override
					public void onConfigInitialized() {
						Log.d(TAG, "config success");
						String latestAbTestGroupId = (Config.getInstance().getVersionConfig() != null) ? Config.getInstance().getVersionConfig().abTestGroupId : "null";
						SAdjust.getInstance().setConfig(mClientVersion, latestAbTestGroupId, SphinxAdsBase.getInstance().debugEnabled());
						// Unlike build, this calls initWaterfall here and RTBManager.reload below
						// instead of the init methods, and neither is given the activity.
						WaterfallManager.getInstance().initWaterfall();
						// Until this line runs, waterfall callbacks still look up layers in the
						// previous map.
						mWaterfallLayer = new HashMap<>();
						List<Partition> rewardFormatPartition = WaterfallManager.getInstance().getPartitionList(Constants.AD_TYPE_REWARDED_VIDEO);
						List<Partition> interstitialFormatPartition = WaterfallManager.getInstance().getPartitionList(Constants.AD_TYPE_INTERSTITIAL);
						for(int i = 0; i < rewardFormatPartition.size(); i++) {
							Partition partition = rewardFormatPartition.get(i);
							List<Layer> layerList = partition.getLayerList();
							for(int j = 0; j < layerList.size(); j++) {
								Layer.Info info = layerList.get(j).getInfo();
								String key = info.adapter + ":" + info.type + ":WATERFALL:" + info.partitionIndex + ":" + info.layerIndex;
								mWaterfallLayer.put(key, info);
							}
						}
						for(int i = 0; i < interstitialFormatPartition.size(); i++) {
							Partition partition = interstitialFormatPartition.get(i);
							List<Layer> layerList = partition.getLayerList();
							for(int j = 0; j < layerList.size(); j++) {
								Layer.Info info = layerList.get(j).getInfo();
								String key = info.adapter + ":" + info.type + ":WATERFALL:" + info.partitionIndex + ":" + info.layerIndex;
								mWaterfallLayer.put(key, info);
							}
						}
						List<Config.AdRTBConfig> rtbNetworkList = Config.getInstance().getRTBList();
						if(rtbNetworkList != null) {
							for (int i = 0; i < rtbNetworkList.size(); i++) {
								Config.AdRTBConfig rtb = rtbNetworkList.get(i);
								RTBManager.getInstance().setAdapterPlacementId(rtb.networkId, rtb.rewardedVideoPlacementId, rtb.interstitialPlacementId);
							}
						}
						RTBManager.getInstance().reload(Config.getInstance().getRTBSleepTime(), Config.getInstance().getRTBConsecutiveFailCount(), Config.getInstance().getRTBConsecutiveFailSleepTime(), Config.getInstance().getRTBLoadTimeout(), Config.getInstance().getRTBGuaranteedPrice(), Config.getInstance().getRTBIsCents(), Config.getInstance().getRTBFacebook2Cents(), Config.getInstance().getRTBApplovin2Cents(), Config.getInstance().getRTBTapjoy2Cents());
						Log.d(TAG, "build success");
						if (mMixedListener != null) {
							Log.d(TAG, "build onSdkInitialized");
							mMixedListener.onSdkInitialized();
						}
					}
				});
			}
		};
		timer.schedule(timerTask, 3000);
	}

	/**
	 * Reports only WaterfallManager's state; RTB setup is not checked.
	 */
	public boolean isInitialized() {
		return WaterfallManager.getInstance().isInitialized();
	}

	/**
	 * All four custom parameters come straight from WaterfallManager.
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
	 * Both checks are answered by WaterfallManager alone.
	 */
	public boolean checkUpdate() {
		return WaterfallManager.getInstance().checkUpdate();
	}

	public boolean checkRestart() {
		return WaterfallManager.getInstance().checkRestart();
	}

	/**
	 * Load requests go only to the waterfall; this class issues no RTB load request.
	 */
	public void rewardedVideoRequest(String displayId) {
		WaterfallManager.getInstance().rewardedVideoRequest(displayId);
	}

	public void interstitialRequest(String displayId) {
		WaterfallManager.getInstance().interstitialRequest(displayId);
	}

	/**
	 * RTB takes priority when it has a rewarded video ready: its SendEvent check gives the answer,
	 * and otherwise the waterfall's SendEvent check does.
	 */
	public boolean isRewardedVideoReady() {
		if(RTBManager.getInstance().isRewardedVideoReady()) {
			return RTBManager.getInstance().isRewardedVideoReadySendEvent();
		} else {
			return WaterfallManager.getInstance().isRewardedVideoReadySendEvent();
		}
	}

	/**
	 * The display id is stored first so that close and reward callbacks can report it; a later
	 * show call overwrites it.
	 */
	public void rewardedVideoShow(String displayId) {
		mDisplayId = displayId;
		if(RTBManager.getInstance().isRewardedVideoReady()) {
			RTBManager.getInstance().rewardedVideoShow(mDisplayId);
		} else {
			// Only the rewarded waterfall path is given the app listener.
			WaterfallManager.getInstance().rewardedVideoShow(mDisplayId, mMixedListener);
		}
	}

	public boolean isInterstitialReady() {
		if(RTBManager.getInstance().isInterstitialReady()) {
			return RTBManager.getInstance().isInterstitialReadySendEvent();
		} else {
			return WaterfallManager.getInstance().isInterstitialReadySendEvent();
		}
	}

	/**
	 * Uses the same RTB-first choice as rewardedVideoShow and also overwrites mDisplayId.
	 */
	public void interstitialShow(String displayId) {
		mDisplayId = displayId;
		if(RTBManager.getInstance().isInterstitialReady()) {
			RTBManager.getInstance().interstitialShow(mDisplayId);
		} else {
			WaterfallManager.getInstance().interstitialShow(mDisplayId);
		}
	}

	/**
	 * Adjust attribution and activity calls go directly to SAdjust.
	 */
	public String getAdjustAttributionNetwork() {
		return SAdjust.getInstance().getAdjustAttributionNetwork();
	}

	public void userAlive() {
		SAdjust.getInstance().userAlive();
	}

	/**
	 * Delegates to SphinxAdsBase.
	 */
	public void fixUnexpectedShutdown() {
		SphinxAdsBase.getInstance().fixUnexpectedShutdown();
	}

	/**
	 * Returns RTBManager's info when RTB has a rewarded video ready, and the waterfall's ready
	 * layer info otherwise.
	 */
	public String getRewardedVideoReadyInfo() {
		if(RTBManager.getInstance().isRewardedVideoReady()) {
			return RTBManager.getInstance().getReadyInfo(Constants.AD_TYPE_REWARDED_VIDEO);
		} else {
			return WaterfallManager.getInstance().getReadyLayerInfo(Constants.AD_TYPE_REWARDED_VIDEO);
		}
	}

	/**
	 * Same choice as getRewardedVideoReadyInfo, made with the interstitial ready check.
	 */
	public String getInterstitialReadyInfo() {
		if(RTBManager.getInstance().isInterstitialReady()) {
			return RTBManager.getInstance().getReadyInfo(Constants.AD_TYPE_INTERSTITIAL);
		} else {
			return WaterfallManager.getInstance().getReadyLayerInfo(Constants.AD_TYPE_INTERSTITIAL);
		}
	}
}
