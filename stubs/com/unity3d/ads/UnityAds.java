// Stand-in for Unity Ads (an ad service that is not rebuilt here), written from this project's callers.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app never asks for a load: once initialized, a placement is fetched the first time its state
 * is asked for (WAITING until the answer is posted to the main looper). A placement id starting with
 * "nofill" ends in NO_FILL; any other non-empty id becomes READY and every listener hears
 * onUnityAdsReady. Null or empty ids stay NOT_AVAILABLE. A shown placement is used up: it is
 * NOT_AVAILABLE while playing and is fetched again the next time it is asked about after the finish.
 */
public class UnityAds {

    public enum PlacementState {
        READY,
        NOT_AVAILABLE,
        WAITING,
        NO_FILL
    }

    public enum FinishState {
        COMPLETED,
        SKIPPED,
        ERROR
    }

    // The callers only name this type.
    public enum UnityAdsError {
    }

    private static boolean sInitialized;
    private static final List<IUnityAdsListener> sListeners = new ArrayList<>();
    // Asked from worker threads, written on the main thread.
    private static final Map<String, PlacementState> sStates = new ConcurrentHashMap<>();

    /**
     * Ignores the flag, unlike Unity Ads, which turns on its debug logging.
     */
    public static void setDebugMode(boolean debugMode) {
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        // Ignores the game id and test mode and is initialized at once, unlike Unity Ads, which
        // initializes asynchronously against its servers.
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void addListener(IUnityAdsListener listener) {
        sListeners.add(listener);
    }

    public static PlacementState getPlacementState(final String placementId) {
        if (!sInitialized || placementId == null || placementId.isEmpty()) {
            return PlacementState.NOT_AVAILABLE;
        }
        PlacementState state = sStates.putIfAbsent(placementId, PlacementState.WAITING);
        if (state != null) {
            return state;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (placementId.startsWith("nofill")) {
                    sStates.put(placementId, PlacementState.NO_FILL);
                    return;
                }
                sStates.put(placementId, PlacementState.READY);
                for (int i = 0; i < sListeners.size(); i++) {
                    sListeners.get(i).onUnityAdsReady(placementId);
                }
            }
        });
        return PlacementState.WAITING;
    }

    public static boolean isReady(String placementId) {
        return getPlacementState(placementId) == PlacementState.READY;
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < sListeners.size(); i++) {
                        sListeners.get(i).onUnityAdsFinish(placementId, FinishState.ERROR);
                    }
                }
            });
            return;
        }
        // No ad is displayed, unlike Unity Ads, which opens a full-screen ad activity. Start and a
        // COMPLETED finish are posted back to back.
        sStates.put(placementId, PlacementState.NOT_AVAILABLE);
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < sListeners.size(); i++) {
                    sListeners.get(i).onUnityAdsStart(placementId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                sStates.remove(placementId);
                for (int i = 0; i < sListeners.size(); i++) {
                    sListeners.get(i).onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
