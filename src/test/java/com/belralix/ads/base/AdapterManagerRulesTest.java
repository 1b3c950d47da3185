/*
 * Starts the applovin, pangle and Vungle adapters once through SphinxAdsBase. The ManagerListener
 * is a dynamic proxy that records every callback as "methodName[args]" in a shared list. The tests
 * then drive AdapterManager's static load, show and readiness calls. SDK answers are delivered on
 * the main looper, so a test runs it with idle() before reading results. The list and the started
 * SDKs persist across tests, so each test clears the events before the calls it checks.
 */
package com.belralix.ads.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belralix.ads.HostActivity;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unit keys: each waterfall layer (network, ad type, partition, layer) has its own SDK controller and
 * its events come back with that partition and layer; an RTB unit is one per network and ad type. An ad
 * left showing is closed, flagged, by fixUnexpectedShutdown.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterManagerRulesTest {

    /**
     * Static, so the proxy built in the first setup keeps writing into the same list that later
     * tests read.
     */
    private static final List<String> events = new ArrayList<>();

    @Before
    public void startSdksOnce() {
        // Only the first test builds; after that, the builder reports itself initialized and the
        // setup returns.
        if (AdapterBuilder.isInitialized()) return;
        SphinxAdsBase.getInstance().createAdapter(Robolectric.buildActivity(HostActivity.class).setup().get(), "facade")
                .addAdapter("applovin").addAdapter("pangle").addAdapter("Vungle")
                .setBuilderListener(new BuilderListener() {
                    public void onSuccess() {}
                    public void onFailure(String message) {}
                })
                .setManagerListener((ManagerListener) Proxy.newProxyInstance(ManagerListener.class.getClassLoader(),
                        new Class<?>[] {ManagerListener.class}, (proxy, method, args) -> {
                            events.add(method.getName() + Arrays.toString(args));
                            return null;
                        }))
                .build();
        idle();
        assertTrue(AdapterBuilder.isInitialized());
    }

    @Test
    public void eachUnitKeyHasItsOwnControllerAndEventsReturnToIt() {
        events.clear();
        // Waterfall loads take network, type, partition, layer and placement. These two rewarded
        // layers share network and type but get separate controllers.
        AdapterManager.load("applovin", "REWARDED_VIDEO", 2, 1, "al-a");
        AdapterManager.load("applovin", "REWARDED_VIDEO", 1, 2, "nofill-b");
        // A bid load takes network, type, placement and bid token, with no partition or layer.
        AdapterManager.load("applovin", "INTERSTITIAL", "al-bid", "bid-token");
        idle();

        assertTrue(AdapterManager.isReady("applovin", "REWARDED_VIDEO", 2, 1));
        assertTrue(AdapterManager.isFailed("applovin", "REWARDED_VIDEO", 1, 2));
        // The interstitial was loaded only as a bid, never at partition 2, layer 1, so that
        // waterfall key is not ready.
        assertFalse(AdapterManager.isReady("applovin", "INTERSTITIAL", 2, 1));
        // A bid unit is keyed only by network and type, so any placement and token find the loaded
        // bid.
        assertTrue("any bid of the pair", AdapterManager.isReady("applovin", "INTERSTITIAL", "other", "bid"));
        // Events arrive in load order. Each waterfall event carries its own partition and layer
        // back, and the bid event carries none.
        assertEquals(Arrays.asList(
                "onLoaded[applovin, REWARDED_VIDEO, al-a, 2, 1]",
                "onLoadFailed[applovin, REWARDED_VIDEO, nofill-b, 1, 2]",
                "onLoaded[applovin, INTERSTITIAL, al-bid]"), events);
    }

    @Test
    public void fixUnexpectedShutdownClosesEachNetworksShownAd() {
        AdapterManager.load("pangle", "REWARDED_VIDEO", 5, 0, "pangle-video");
        AdapterManager.load("Vungle", "REWARDED_VIDEO", 5, 1, "vungle-video");
        AdapterManager.load("Vungle", "INTERSTITIAL", 5, 2, "vungle-image");
        idle();
        // Cleared after idle, so only events from the shows and from fixUnexpectedShutdown are
        // counted.
        events.clear();
        // Shown on the main thread; each SDK's own close is still queued on the main looper.
        AdapterManager.show("pangle", "REWARDED_VIDEO", 5, 0);
        AdapterManager.show("Vungle", "REWARDED_VIDEO", 5, 1);
        AdapterManager.show("Vungle", "INTERSTITIAL", 5, 2);
        // Called before the looper runs, so no SDK close has arrived yet. Every close recorded is
        // therefore one that fixUnexpectedShutdown made, flagged true.
        AdapterManager.fixUnexpectedShutdown();
        List<String> closes = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith("onClose")) closes.add(event);
        }
        // Sorted because the order in which networks are visited is not asserted. Natural order
        // puts "Vungle" before "pangle" because upper case sorts first.
        closes.sort(null);
        assertEquals(Arrays.asList(
                "onClose[Vungle, INTERSTITIAL, vungle-image, 5, 2, true]",
                "onClose[Vungle, REWARDED_VIDEO, vungle-video, 5, 1, true]",
                "onClose[pangle, REWARDED_VIDEO, pangle-video, 5, 0, true]"), closes);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
