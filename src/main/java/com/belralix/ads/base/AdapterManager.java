package com.belralix.ads.base;

import android.util.Log;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.belralix.ads.base.listener.ManagerListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Static registry that maps each unit key to one AdapterController and forwards controller events
 * to a single ManagerListener. Unit keys have the form "adType:adUnit:WATERFALL:priority:position"
 * or "adType:adUnit:RTB", so adType and adUnit must not contain ':'.
 */
public class AdapterManager {

    private static final String TAG = "SPXBase AdapterManager";
    /**
     * Controllers are created lazily and never removed, so each unit key keeps its controller and
     * state for the life of the process.
     */
    private static Map<String, AdapterController> mAdapterMap = new HashMap<>();
    /**
     * Keyed by the same unit strings as mAdapterMap. Each load stores its placement ID, so events
     * report the one most recently loaded.
     */
    private static Map<String, String> mAdapterPlacementIdMap = new HashMap<>();
    private static ManagerListener mManagerListener;

    public static void setListener(ManagerListener listener) {
        mManagerListener = listener;
    }

    /**
     * Creates the controller on first use of a key. If AdapterBuilder returns null, nothing is
     * cached, so the next call with the same key tries to build it again.
     */
    private static AdapterController getAdapter(String unit) {
        if(!mAdapterMap.containsKey(unit)) {
            AdapterController adapter = AdapterBuilder.createAdapter(unit, new ControllerListener() {
                @Override
                public void onLoaded(String unit) {
                    Log.d(TAG, "onLoaded(" + unit + ")");
                    // Events that arrive before setListener is called are dropped, not queued.
                    if(mManagerListener == null) {
                        return;
                    }
                    // The callback only gets the unit key, so the fields are parsed back out of
                    // it. The field order must match the key built in adapterController.
                    String[] unitList = unit.split(":");
                    String adType = unitList[0];
                    String adUnit = unitList[1];
                    String mode = unitList[2];
                    if(mode.equals("WATERFALL")) {
                        // For "banner:main:WATERFALL:2:0", priority is 2 and position is 0. A
                        // non-numeric field here throws NumberFormatException.
                        int priority = Integer.parseInt(unitList[3]);
                        int position = Integer.parseInt(unitList[4]);
                        // Reports the literal string "null" if no placement ID was recorded for
                        // this key.
                        String placementId = getPlacementId(unit);
                        mManagerListener.onLoaded(adType, adUnit, placementId, priority, position);
                    } else {
                        String placementId = getPlacementId(unit);
                        mManagerListener.onLoaded(adType, adUnit, placementId);
                    }
                }
                @Override
                public void onLoadFailed(String unit, String error, String message) {
                    Log.d(TAG, "onLoadFailed(" + unit + "," + error + "," + message + ")");
                    if(mManagerListener == null) {
                        return;
                    }
                    String[] unitList = unit.split(":");
                    String adType = unitList[0];
                    String adUnit = unitList[1];
                    String mode = unitList[2];
                    if(mode.equals("WATERFALL")) {
                        int priority = Integer.parseInt(unitList[3]);
                        int position = Integer.parseInt(unitList[4]);
                        String placementId = getPlacementId(unit);
                        mManagerListener.onLoadFailed(adType, adUnit, placementId, priority, position);
                    } else {
                        String placementId = getPlacementId(unit);
                        mManagerListener.onLoadFailed(adType, adUnit, placementId);
                    }
                }
                // Only logged; the manager listener receives no open, click or show-failed events.
                @Override
                public void onOpened(String unit) {
                    Log.d(TAG, "onOpened(" + unit + ")");
                    // do nothing at for now
                }
                @Override
                public void onClosed(String unit, boolean rewarded) {
                    Log.d(TAG, "onClosed(" + unit + ")");
                    if(mManagerListener == null) {
                        return;
                    }
                    String[] unitList = unit.split(":");
                    String adType = unitList[0];
                    String adUnit = unitList[1];
                    String mode = unitList[2];
                    if(mode.equals("WATERFALL")) {
                        int priority = Integer.parseInt(unitList[3]);
                        int position = Integer.parseInt(unitList[4]);
                        String placementId = getPlacementId(unit);
                        // The rewarded flag from the controller is passed through unchanged.
                        mManagerListener.onClose(adType, adUnit, placementId, priority, position, rewarded);
                    } else {
                        String placementId = getPlacementId(unit);
                        mManagerListener.onClose(adType, adUnit, placementId, rewarded);
                    }
                }
                @Override
                public void onClicked(String unit) {
                    Log.d(TAG, "onClicked(" + unit + ")");
                    // do nothing at for now
                }
                @Override
                public void onShowFailed(String unit, String error, String message) {
                    Log.d(TAG, "onShowFailed(" + unit + "," + error + "," + message + ")");
                    // do nothing at for now
                }
                @Override
                public void onRewarded(String unit){
                    Log.d(TAG, "onRewarded(" + unit + ")");
                    if(mManagerListener == null) {
                        return;
                    }
                    String[] unitList = unit.split(":");
                    String adType = unitList[0];
                    String adUnit = unitList[1];
                    String mode = unitList[2];
                    if(mode.equals("WATERFALL")) {
                        int priority = Integer.parseInt(unitList[3]);
                        int position = Integer.parseInt(unitList[4]);
                        String placementId = getPlacementId(unit);
                        mManagerListener.onRewarded(adType, adUnit, placementId, priority, position);
                    } else {
                        String placementId = getPlacementId(unit);
                        mManagerListener.onRewarded(adType, adUnit, placementId);
                    }
                }
            });
            // No entry is stored for a unit the builder cannot handle, so the map never holds null
            // values.
            if(adapter == null) {
                return null;
            }
            mAdapterMap.put(unit, adapter);
        }
        return mAdapterMap.get(unit);
    }
    private static AdapterController adapterController(String adType, String adUnit, int priority, int position) {
        // Each priority/position pair gets its own controller. For example, ("banner", "main", 2,
        // 0) gives "banner:main:WATERFALL:2:0".
        String unit = adType + ":" + adUnit + ":WATERFALL:" + priority + ":" + position;
        return getAdapter(unit);
    }
    private static AdapterController adapterController(String adType, String adUnit) {
        // The RTB key has no priority or position, so all RTB calls for one adType/adUnit share a
        // single controller.
        String unit = adType + ":" + adUnit + ":RTB";
        return getAdapter(unit);
    }

    private static void setPlacementId(String adType, String adUnit, int priority, int position, String placementId) {
        String unit = adType + ":" + adUnit + ":WATERFALL:" + priority + ":" + position;
        // A later load with a different placementId replaces the stored one, so callbacks and
        // onShow report the ID that was loaded.
        mAdapterPlacementIdMap.put(unit, placementId);
    }
    private static void setPlacementId(String adType, String adUnit, String placementId) {
        String unit = adType + ":" + adUnit + ":RTB";
        // In RTB mode the bidInfo is what gets stored here and later reported as the placement ID.
        // Each new bid replaces the one before.
        mAdapterPlacementIdMap.put(unit, placementId);
    }
    private static String getPlacementId(String unit) {
        // Returns the string "null", not a Java null, so listeners always receive a non-null
        // placement ID.
        return mAdapterPlacementIdMap.containsKey(unit) ? mAdapterPlacementIdMap.get(unit) : "null";
    }
    private static String getPlacementId(String adType, String adUnit, int priority, int position) {
        String unit = adType + ":" + adUnit + ":WATERFALL:" + priority + ":" + position;
        return getPlacementId(unit);
    }
    private static String getPlacementId(String adType, String adUnit) {
        String unit = adType + ":" + adUnit + ":RTB";
        return getPlacementId(unit);
    }

    /**
     * The controller is resolved before the placement ID is recorded. If no controller can be
     * built, nothing is stored and no load starts.
     */
    public static void load(String adType, String adUnit, int priority, int position, String placementId) {
        AdapterController adapter = adapterController(adType, adUnit, priority, position);
        if (adapter == null) {
            Log.d(TAG, "load(" + adType + "," + adUnit + "," + priority + "," + position + "," + placementId + ") error adapterController == null");
            return;
        }
        setPlacementId(adType, adUnit, priority, position, placementId);
        adapter.loadAd(placementId);
    }

    /**
     * Uses the RTB key, so this reaches the RTB controller for the pair and creates it if needed.
     */
    public static void setMediationName(String adType, String adUnit, String mediationName) {
        AdapterController adapter = adapterController(adType, adUnit);
        if (adapter == null) {
            Log.d(TAG, "setMediationName(" + adType + "," + adUnit + "," + mediationName + ") error adapterController == null");
            return;
        }
        adapter.setMediationName(mediationName);
    }

    public static void setAdapterVersion(String adType, String adUnit, String adapterVersion) {
        AdapterController adapter = adapterController(adType, adUnit);
        if (adapter == null) {
            Log.d(TAG, "setAdapterVersion(" + adType + "," + adUnit + "," + adapterVersion + ") error adapterController == null");
            return;
        }
        adapter.setAdapterVersion(adapterVersion);
    }

    public static void load(String adType, String adUnit, String bidInfo, String bidId) {
        AdapterController adapter = adapterController(adType, adUnit);
        if (adapter == null) {
            Log.d(TAG, "load(" + adType + "," + adUnit + "," + bidId + ") error adapterController == null");
            return;
        }
        setPlacementId(adType, adUnit, bidInfo);
        adapter.loadAd(bidInfo, bidId);
    }

    /**
     * setListener must have been called before show: mManagerListener is used here without a null
     * check.
     */
    public static void show(String adType, String adUnit, int priority, int position) {
        AdapterController adapter = adapterController(adType, adUnit, priority, position);
        if (adapter == null) {
            Log.d(TAG, "show(" + adType + "," + adUnit + "," + priority + "," + position + ") error adapterController == null");
            return;
        }
        adapter.showAd();
        // onShow fires right after showAd returns, not when the controller reports that the ad
        // opened.
        mManagerListener.onShow(adType, adUnit, getPlacementId(adType, adUnit, priority, position), priority, position);
    }

    /**
     * bidInfo and bidId are only logged; the controller is picked by adType and adUnit alone.
     */
    public static void show(String adType, String adUnit, String bidInfo, String bidId) {
        AdapterController adapter = adapterController(adType, adUnit);
        if (adapter == null) {
            Log.d(TAG, "show(" + adType + "," + adUnit + "," + bidInfo + "," + bidId + ") error adapterController == null");
            return;
        }
        adapter.showAd();
        mManagerListener.onShow(adType, adUnit, getPlacementId(adType, adUnit));
    }

    /**
     * Status queries also create the controller when it is absent, so polling an unknown unit
     * triggers AdapterBuilder.createAdapter.
     */
    public static boolean isReady(String adType, String adUnit, int priority, int position) {
        AdapterController adapter = adapterController(adType, adUnit, priority, position);
        if (adapter == null) {
            Log.d(TAG, "isReady(" + adType + "," + adUnit + "," + priority + "," + position + ") error adapterController == null");
            return false;
        }
        return adapter.isReady();
    }

    public static boolean isReady(String adType, String adUnit, String bidInfo, String bidId) {
        AdapterController adapter = adapterController(adType, adUnit);
        if (adapter == null) {
            Log.d(TAG, "isReady(" + adType + "," + adUnit + "," + bidInfo + "," + bidId + ") error adapterController == null");
            return false;
        }
        return adapter.isReady();
    }

    /**
     * If no controller can be built, this reports failure (true), while isReady, isLoading and
     * isPlaying report false.
     */
    public static boolean isFailed(String adType, String adUnit, int priority, int position) {
        AdapterController adapter = adapterController(adType, adUnit, priority, position);
        if (adapter == null) {
            Log.d(TAG, "isFailed(" + adType + "," + adUnit + "," + priority + "," + position + ") error adapterController == null");
            return true;
        }
        return adapter.isFailed();
    }

    public static boolean isFailed(String adType, String adUnit, String bidInfo, String bidId) {
        AdapterController adapter = adapterController(adType, adUnit);
        if (adapter == null) {
            Log.d(TAG, "isFailed(" + adType + "," + adUnit + "," + bidInfo + "," + bidId + ") error adapterController == null");
            return true;
        }
        return adapter.isFailed();
    }

    public static boolean isLoading(String adType, String adUnit, int priority, int position) {
        AdapterController adapter = adapterController(adType, adUnit, priority, position);
        if (adapter == null) {
            Log.d(TAG, "isLoading(" + adType + "," + adUnit + "," + priority + "," + position + ") error adapterController == null");
            return false;
        }
        return adapter.isLoading();
    }

    public static boolean isLoading(String adType, String adUnit, String bidInfo, String bidId) {
        AdapterController adapter = adapterController(adType, adUnit);
        if (adapter == null) {
            Log.d(TAG, "isLoading(" + adType + "," + adUnit + "," + bidInfo + "," + bidId + ") error adapterController == null");
            return false;
        }
        return adapter.isLoading();
    }

    public static boolean isPlaying(String adType, String adUnit, int priority, int position) {
        AdapterController adapter = adapterController(adType, adUnit, priority, position);
        if (adapter == null) {
            Log.d(TAG, "isPlaying(" + adType + "," + adUnit + "," + priority + "," + position + ") error adapterController == null");
            return false;
        }
        return adapter.isPlaying();
    }

    public static boolean isPlaying(String adType, String adUnit, String bidInfo, String bidId) {
        AdapterController adapter = adapterController(adType, adUnit);
        if (adapter == null) {
            Log.d(TAG, "isPlaying(" + adType + "," + adUnit + "," + bidInfo + "," + bidId + ") error adapterController == null");
            return false;
        }
        return adapter.isPlaying();
    }

    /**
     * Never returns null: both a missing controller and a null error code give "".
     */
    public static String getErrorCode(String adType, String adUnit, int priority, int position) {
        AdapterController adapter = adapterController(adType, adUnit, priority, position);
        if (adapter == null) {
            Log.d(TAG, "getErrorCode(" + adType + "," + adUnit + "," + priority + "," + position + ") error adapterController == null");
            return "";
        }
        String errorCode = adapter.getErrorCode();
        return errorCode == null ? "" : errorCode;
    }

    public static String getErrorCode(String adType, String adUnit, String bidInfo, String bidId) {
        AdapterController adapter = adapterController(adType, adUnit);
        if (adapter == null) {
            Log.d(TAG, "getErrorCode(" + adType + "," + adUnit + "," + bidInfo + "," + bidId + ") error adapterController == null");
            return "";
        }
        String errorCode = adapter.getErrorCode();
        return errorCode == null ? "" : errorCode;
    }

    public static String getErrorMessage(String adType, String adUnit, int priority, int position) {
        AdapterController adapter = adapterController(adType, adUnit, priority, position);
        if (adapter == null) {
            Log.d(TAG, "getErrorMessage(" + adType + "," + adUnit + "," + priority + "," + position + ") error adapterController == null");
            return "";
        }
        String errorMessage = adapter.getErrorMessage();
        return errorMessage == null ? "" : errorMessage;
    }

    public static String getErrorMessage(String adType, String adUnit, String bidInfo, String bidId) {
        AdapterController adapter = adapterController(adType, adUnit);
        if (adapter == null) {
            Log.d(TAG, "getErrorMessage(" + adType + "," + adUnit + "," + bidInfo + "," + bidId + ") error adapterController == null");
            return "";
        }
        String errorMessage = adapter.getErrorMessage();
        return errorMessage == null ? "" : errorMessage;
    }

    public static String getStatus(String adType, String adUnit, int priority, int position) {
        AdapterController adapter = adapterController(adType, adUnit, priority, position);
        if (adapter == null) {
            Log.d(TAG, "getStatus(" + adType + "," + adUnit + "," + priority + "," + position + ") error adapterController == null");
            return "";
        }
        return adapter.getStatus();
    }

    public static String getStatus(String adType, String adUnit, String bidInfo, String bidId) {
        AdapterController adapter = adapterController(adType, adUnit);
        if (adapter == null) {
            Log.d(TAG, "getStatus(" + adType + "," + adUnit + "," + bidInfo + "," + bidId + ") error adapterController == null");
            return "";
        }
        return adapter.getStatus();
    }

    /**
     * Only controllers created so far are reached; no unit key is constructed here.
     */
    public static void fixUnexpectedShutdown() {
        if (mAdapterMap == null) {
            return;
        }
        for (Map.Entry<String, AdapterController> entry : mAdapterMap.entrySet()) {
            mAdapterMap.get(entry.getKey()).fixUnexpectedShutdown();
        }
    }

}
