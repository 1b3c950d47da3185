/*
 * Routes ad calls from the caller to one AdapterController per unit key, and sends the
 * controllers' events back to a single listener. Controllers are created on first use through
 * AdapterBuilder and cached in a static map. Each public operation has a waterfall form, keyed by
 * partition and layer index, and an RTB form, keyed by adapter and adType alone. Each load stores
 * its placement ID in a second map before starting the controller, and each callback splits the
 * unit key back into its parts and adds that stored ID. setListener has to run before the first
 * show, because show calls the listener without the null check that the callbacks make.
 */
package com.belralix.ads.base;

import android.util.Log;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.belralix.ads.base.listener.ManagerListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Static registry that maps each unit key to one AdapterController and forwards controller events
 * to a single ManagerListener. Unit keys have the form
 * "adapter:adType:WATERFALL:partitionIndex:layerIndex" or "adapter:adType:RTB", so adapter and
 * adType must not contain ':'.
 */
public class AdapterManager {

    private static final String TAG = "SPXBase AdapterManager";
    /**
     * Holds one controller per unit key for the life of the process. No shown code ever removes an
     * entry, so a unit keeps the same controller across repeated loads.
     */
    private static Map<String, AdapterController> mAdapterMap = new HashMap<>();
    /**
     * Keyed by the same unit strings as mAdapterMap. Each load stores its placement ID, so events
     * report the one most recently loaded.
     */
    private static Map<String, String> mAdapterPlacementIdMap = new HashMap<>();
    /**
     * The only receiver of forwarded events. Controller callbacks that arrive while it is null are
     * logged and dropped, not queued for later.
     */
    private static ManagerListener mManagerListener;

    /**
     * Replaces any earlier listener. From then on, only the newest listener receives events.
     */
    public static void setListener(ManagerListener listener) {
        mManagerListener = listener;
    }

    /**
     * Returns the cached controller for unit and builds it on the first request. If AdapterBuilder
     * returns null, nothing is cached, so the next call for the same unit tries to build it again.
     * Meanwhile every public method logs and returns its fallback value.
     */
    private static AdapterController getAdapter(String unit) {
        if(!mAdapterMap.containsKey(unit)) {
            // The callback methods read the unit string that the controller passes in, which
            // shadows the outer unit. Events are therefore decoded from what the controller
            // reports, not from the key it was built with.
            AdapterController adapter = AdapterBuilder.createAdapter(unit, new ControllerListener() {
                @Override
                public void onLoaded(String unit) {
                    Log.d(TAG, "onLoaded(" + unit + ")");
                    if(mManagerListener == null) {
                        return;
                    }
                    // Splitting on ':' recovers the fields that adapterController joined. Index 2
                    // is the mode, and only "WATERFALL" keys carry index fields at positions 3 and
                    // 4.
                    String[] unitList = unit.split(":");
                    String adapterName = unitList[0];
                    String adType = unitList[1];
                    String mode = unitList[2];
                    // Any mode other than "WATERFALL" takes the short RTB form, so that branch
                    // reads only the first three fields.
                    if(mode.equals("WATERFALL")) {
                        // For "facebook:REWARDED_VIDEO:WATERFALL:2:0", partitionIndex is 2 and
                        // layerIndex is 0. A non-numeric field here throws NumberFormatException.
                        int partitionIndex = Integer.parseInt(unitList[3]);
                        int layerIndex = Integer.parseInt(unitList[4]);
                        // The ID is looked up when the event fires, not when the load started. If
                        // a later load replaced it in the meantime, the newer ID is reported. A
                        // unit that was never loaded reports the string "null".
                        String placementId = getPlacementId(unit);
                        mManagerListener.onLoaded(adapterName, adType, placementId, partitionIndex, layerIndex);
                    } else {
                        String placementId = getPlacementId(unit);
                        mManagerListener.onLoaded(adapterName, adType, placementId);
                    }
                }
                // error and message only go to the log. The listener receives the same unit parts
                // and placement ID as for a successful load, with no failure detail.
                @Override
                public void onLoadFailed(String unit, String error, String message) {
                    Log.d(TAG, "onLoadFailed(" + unit + "," + error + "," + message + ")");
                    if(mManagerListener == null) {
                        return;
                    }
                    String[] unitList = unit.split(":");
                    String adapterName = unitList[0];
                    String adType = unitList[1];
                    String mode = unitList[2];
                    if(mode.equals("WATERFALL")) {
                        int partitionIndex = Integer.parseInt(unitList[3]);
                        int layerIndex = Integer.parseInt(unitList[4]);
                        String placementId = getPlacementId(unit);
                        mManagerListener.onLoadFailed(adapterName, adType, placementId, partitionIndex, layerIndex);
                    } else {
                        String placementId = getPlacementId(unit);
                        mManagerListener.onLoadFailed(adapterName, adType, placementId);
                    }
                }
                // Open events stop at the log. No ManagerListener method is called for them.
                @Override
                public void onOpened(String unit) {
                    Log.d(TAG, "onOpened(" + unit + ")");
                    // do nothing at for now
                }
                // fixed passes straight through to onClose. It does not appear in the log line.
                @Override
                public void onClosed(String unit, boolean fixed) {
                    Log.d(TAG, "onClosed(" + unit + ")");
                    if(mManagerListener == null) {
                        return;
                    }
                    String[] unitList = unit.split(":");
                    String adapterName = unitList[0];
                    String adType = unitList[1];
                    String mode = unitList[2];
                    if(mode.equals("WATERFALL")) {
                        int partitionIndex = Integer.parseInt(unitList[3]);
                        int layerIndex = Integer.parseInt(unitList[4]);
                        String placementId = getPlacementId(unit);
                        // The fixed flag from the controller is passed through unchanged.
                        mManagerListener.onClose(adapterName, adType, placementId, partitionIndex, layerIndex, fixed);
                    } else {
                        String placementId = getPlacementId(unit);
                        mManagerListener.onClose(adapterName, adType, placementId, fixed);
                    }
                }
                // Click events are only logged and never reach the listener.
                @Override
                public void onClicked(String unit) {
                    Log.d(TAG, "onClicked(" + unit + ")");
                    // do nothing at for now
                }
                // Show failures are logged with their error and message, but the listener is not
                // told. Unlike load failures, no onLoadFailed-style call follows.
                @Override
                public void onShowFailed(String unit, String error, String message) {
                    Log.d(TAG, "onShowFailed(" + unit + "," + error + "," + message + ")");
                    // do nothing at for now
                }
                // Follows the same parse-and-forward path as onLoaded, so a reward is reported
                // with the placement ID that was last stored for this unit.
                @Override
                public void onRewarded(String unit){
                    Log.d(TAG, "onRewarded(" + unit + ")");
                    if(mManagerListener == null) {
                        return;
                    }
                    String[] unitList = unit.split(":");
                    String adapterName = unitList[0];
                    String adType = unitList[1];
                    String mode = unitList[2];
                    if(mode.equals("WATERFALL")) {
                        int partitionIndex = Integer.parseInt(unitList[3]);
                        int layerIndex = Integer.parseInt(unitList[4]);
                        String placementId = getPlacementId(unit);
                        mManagerListener.onRewarded(adapterName, adType, placementId, partitionIndex, layerIndex);
                    } else {
                        String placementId = getPlacementId(unit);
                        mManagerListener.onRewarded(adapterName, adType, placementId);
                    }
                }
            });
            if(adapter == null) {
                return null;
            }
            mAdapterMap.put(unit, adapter);
        }
        return mAdapterMap.get(unit);
    }
    private static AdapterController adapterController(String adapterName, String adType, int partitionIndex, int layerIndex) {
        // Each partitionIndex/layerIndex pair gets its own controller. For example, ("facebook",
        // "REWARDED_VIDEO", 2, 0) gives "facebook:REWARDED_VIDEO:WATERFALL:2:0".
        String unit = adapterName + ":" + adType + ":WATERFALL:" + partitionIndex + ":" + layerIndex;
        return getAdapter(unit);
    }
    /**
     * setMediationName and setAdapterVersion reach only the controller built by this overload.
     */
    private static AdapterController adapterController(String adapterName, String adType) {
        // The RTB key has no partitionIndex or layerIndex, so all RTB calls for one adapter/adType
        // share a single controller.
        String unit = adapterName + ":" + adType + ":RTB";
        return getAdapter(unit);
    }

    private static void setPlacementId(String adapterName, String adType, int partitionIndex, int layerIndex, String placementId) {
        String unit = adapterName + ":" + adType + ":WATERFALL:" + partitionIndex + ":" + layerIndex;
        // A later load with a different placementId replaces the stored one, so callbacks and
        // onShow report the ID that was loaded.
        mAdapterPlacementIdMap.put(unit, placementId);
    }
    private static void setPlacementId(String adapterName, String adType, String placementId) {
        String unit = adapterName + ":" + adType + ":RTB";
        // In RTB mode the bid's placement ID is stored here. Each new bid replaces the one before.
        mAdapterPlacementIdMap.put(unit, placementId);
    }
    /**
     * Returns the literal four-character string "null", not a Java null, for a unit that no load
     * has stored. Listeners therefore get text even before any load.
     */
    private static String getPlacementId(String unit) {
        return mAdapterPlacementIdMap.containsKey(unit) ? mAdapterPlacementIdMap.get(unit) : "null";
    }
    /**
     * Builds the same key string as the waterfall adapterController, so lookups match what
     * setPlacementId stored. For example, ("facebook", "BANNER", 1, 3) reads
     * "facebook:BANNER:WATERFALL:1:3".
     */
    private static String getPlacementId(String adapterName, String adType, int partitionIndex, int layerIndex) {
        String unit = adapterName + ":" + adType + ":WATERFALL:" + partitionIndex + ":" + layerIndex;
        return getPlacementId(unit);
    }
    /**
     * Uses the RTB key, so it returns the placement ID from the most recent RTB load of this
     * adapter and adType.
     */
    private static String getPlacementId(String adapterName, String adType) {
        String unit = adapterName + ":" + adType + ":RTB";
        return getPlacementId(unit);
    }

    /**
     * Stores the placement ID before calling loadAd, so a callback that fires during or right
     * after loadAd already finds the new ID. If there is no controller, nothing is stored.
     */
    public static void load(String adapterName, String adType, int partitionIndex, int layerIndex, String placementId) {
        AdapterController adapter = adapterController(adapterName, adType, partitionIndex, layerIndex);
        if (adapter == null) {
            Log.d(TAG, "load(" + adapterName + "," + adType + "," + partitionIndex + "," + layerIndex + "," + placementId + ") error adapterController == null");
            return;
        }
        setPlacementId(adapterName, adType, partitionIndex, layerIndex, placementId);
        adapter.loadAd(placementId);
    }

    /**
     * Only the RTB controller for adapter and adType is updated. Waterfall controllers for the
     * same adapter are separate instances and keep whatever they had. Calling this creates the RTB
     * controller if it does not yet exist.
     */
    public static void setMediationName(String adapterName, String adType, String mediationName) {
        AdapterController adapter = adapterController(adapterName, adType);
        if (adapter == null) {
            Log.d(TAG, "setMediationName(" + adapterName + "," + adType + "," + mediationName + ") error adapterController == null");
            return;
        }
        adapter.setMediationName(mediationName);
    }

    /**
     * Like setMediationName, this reaches only the RTB-keyed controller and creates it if needed.
     */
    public static void setAdapterVersion(String adapterName, String adType, String adapterVersion) {
        AdapterController adapter = adapterController(adapterName, adType);
        if (adapter == null) {
            Log.d(TAG, "setAdapterVersion(" + adapterName + "," + adType + "," + adapterVersion + ") error adapterController == null");
            return;
        }
        adapter.setAdapterVersion(adapterVersion);
    }

    /**
     * The controller is chosen by adapter and adType, but placementId replaces the stored RTB ID
     * before both it and payload go to loadAd.
     */
    public static void load(String adapterName, String adType, String placementId, String payload) {
        AdapterController adapter = adapterController(adapterName, adType);
        if (adapter == null) {
            Log.d(TAG, "load(" + adapterName + "," + adType + "," + payload + ") error adapterController == null");
            return;
        }
        setPlacementId(adapterName, adType, placementId);
        adapter.loadAd(placementId, payload);
    }

    /**
     * onShow is reported as soon as showAd returns. Neither isReady nor the outcome of the show is
     * checked, so a show that later fails still produces onShow.
     */
    public static void show(String adapterName, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapter = adapterController(adapterName, adType, partitionIndex, layerIndex);
        if (adapter == null) {
            Log.d(TAG, "show(" + adapterName + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return;
        }
        adapter.showAd();
        mManagerListener.onShow(adapterName, adType, getPlacementId(adapterName, adType, partitionIndex, layerIndex), partitionIndex, layerIndex);
    }

    /**
     * placementId and payload are only logged; the controller is picked by adapter and adType alone.
     */
    public static void show(String adapterName, String adType, String placementId, String payload) {
        AdapterController adapter = adapterController(adapterName, adType);
        if (adapter == null) {
            Log.d(TAG, "show(" + adapterName + "," + adType + "," + placementId + "," + payload + ") error adapterController == null");
            return;
        }
        adapter.showAd();
        // Reports the stored RTB placement ID from the last load, not the placementId argument.
        mManagerListener.onShow(adapterName, adType, getPlacementId(adapterName, adType));
    }

    /**
     * Like every status query, this creates the unit's controller if it is missing. A unit whose
     * controller cannot be built reads as not ready.
     */
    public static boolean isReady(String adapterName, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapter = adapterController(adapterName, adType, partitionIndex, layerIndex);
        if (adapter == null) {
            Log.d(TAG, "isReady(" + adapterName + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return false;
        }
        return adapter.isReady();
    }

    public static boolean isReady(String adapterName, String adType, String placementId, String payload) {
        AdapterController adapter = adapterController(adapterName, adType);
        if (adapter == null) {
            Log.d(TAG, "isReady(" + adapterName + "," + adType + "," + placementId + "," + payload + ") error adapterController == null");
            return false;
        }
        return adapter.isReady();
    }

    /**
     * Unlike the other status queries, a missing controller returns true here, so a unit that
     * cannot be built counts as failed.
     */
    public static boolean isFailed(String adapterName, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapter = adapterController(adapterName, adType, partitionIndex, layerIndex);
        if (adapter == null) {
            Log.d(TAG, "isFailed(" + adapterName + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return true;
        }
        return adapter.isFailed();
    }

    public static boolean isFailed(String adapterName, String adType, String placementId, String payload) {
        AdapterController adapter = adapterController(adapterName, adType);
        if (adapter == null) {
            Log.d(TAG, "isFailed(" + adapterName + "," + adType + "," + placementId + "," + payload + ") error adapterController == null");
            return true;
        }
        return adapter.isFailed();
    }

    /**
     * A missing controller reads as not loading.
     */
    public static boolean isLoading(String adapterName, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapter = adapterController(adapterName, adType, partitionIndex, layerIndex);
        if (adapter == null) {
            Log.d(TAG, "isLoading(" + adapterName + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return false;
        }
        return adapter.isLoading();
    }

    public static boolean isLoading(String adapterName, String adType, String placementId, String payload) {
        AdapterController adapter = adapterController(adapterName, adType);
        if (adapter == null) {
            Log.d(TAG, "isLoading(" + adapterName + "," + adType + "," + placementId + "," + payload + ") error adapterController == null");
            return false;
        }
        return adapter.isLoading();
    }

    /**
     * A missing controller reads as not playing.
     */
    public static boolean isPlaying(String adapterName, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapter = adapterController(adapterName, adType, partitionIndex, layerIndex);
        if (adapter == null) {
            Log.d(TAG, "isPlaying(" + adapterName + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return false;
        }
        return adapter.isPlaying();
    }

    public static boolean isPlaying(String adapterName, String adType, String placementId, String payload) {
        AdapterController adapter = adapterController(adapterName, adType);
        if (adapter == null) {
            Log.d(TAG, "isPlaying(" + adapterName + "," + adType + "," + placementId + "," + payload + ") error adapterController == null");
            return false;
        }
        return adapter.isPlaying();
    }

    /**
     * A missing controller and a null code both become "", so this method never returns null.
     */
    public static String getErrorCode(String adapterName, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapter = adapterController(adapterName, adType, partitionIndex, layerIndex);
        if (adapter == null) {
            Log.d(TAG, "getErrorCode(" + adapterName + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return "";
        }
        String errorCode = adapter.getErrorCode();
        return errorCode == null ? "" : errorCode;
    }

    public static String getErrorCode(String adapterName, String adType, String placementId, String payload) {
        AdapterController adapter = adapterController(adapterName, adType);
        if (adapter == null) {
            Log.d(TAG, "getErrorCode(" + adapterName + "," + adType + "," + placementId + "," + payload + ") error adapterController == null");
            return "";
        }
        String errorCode = adapter.getErrorCode();
        return errorCode == null ? "" : errorCode;
    }

    /**
     * Uses the same mapping as getErrorCode: no controller or a null message gives "".
     */
    public static String getErrorMessage(String adapterName, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapter = adapterController(adapterName, adType, partitionIndex, layerIndex);
        if (adapter == null) {
            Log.d(TAG, "getErrorMessage(" + adapterName + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return "";
        }
        String errorMessage = adapter.getErrorMessage();
        return errorMessage == null ? "" : errorMessage;
    }

    public static String getErrorMessage(String adapterName, String adType, String placementId, String payload) {
        AdapterController adapter = adapterController(adapterName, adType);
        if (adapter == null) {
            Log.d(TAG, "getErrorMessage(" + adapterName + "," + adType + "," + placementId + "," + payload + ") error adapterController == null");
            return "";
        }
        String errorMessage = adapter.getErrorMessage();
        return errorMessage == null ? "" : errorMessage;
    }

    /**
     * The controller's status is returned without the null-to-empty mapping that the error getters
     * apply. Only a missing controller yields "".
     */
    public static String getStatus(String adapterName, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapter = adapterController(adapterName, adType, partitionIndex, layerIndex);
        if (adapter == null) {
            Log.d(TAG, "getStatus(" + adapterName + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return "";
        }
        return adapter.getStatus();
    }

    public static String getStatus(String adapterName, String adType, String placementId, String payload) {
        AdapterController adapter = adapterController(adapterName, adType);
        if (adapter == null) {
            Log.d(TAG, "getStatus(" + adapterName + "," + adType + "," + placementId + "," + payload + ") error adapterController == null");
            return "";
        }
        return adapter.getStatus();
    }

    /**
     * Forwards the call to every controller built so far, waterfall and RTB alike. Units whose
     * creation returned null are not in the map and are skipped.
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
