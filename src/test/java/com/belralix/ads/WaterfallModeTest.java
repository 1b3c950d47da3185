/*
 * Runs against a ConfigServer on port 18741 that every test in the class shares. The library keeps
 * its state in singletons, so start() launches the server and waterfall mode only on its first
 * call, and later tests reuse that state. Methods run in name order (a_, b_, c_), so each test's
 * request count and waterfalls follow from the ones before it. The server is stopped once, after
 * the class.
 */
package com.belralix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belralix.ads.waterfall.WaterfallManager;
import com.belralix.ads.waterfall.base.Partition;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.ConfigServer;

/** Waterfall mode and reload (and a repeated init) against the config server replacement (asset cfgwaterfall.ads, port 18741). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WaterfallModeTest {
    /**
     * Null until the first start(), which makes it the guard for whether the start has happened.
     */
    private static ConfigServer server;
    private static Host host;

    /** One start for the class: the library keeps it in singletons. */
    private static SphinxAds start() throws Exception {
        SphinxAds ads = SphinxAds.getInstance();
        if (server == null) {
            server = new ConfigServer(18741, ConfigServer.DATA_FILE);
            host = new Host();
            ads.setListener(host);
            ads.startWaterfallMode(Host.activity(), "cfgwaterfall", "cfgwaterfall-secret", "1.0", true);
            Host.await("initialized", 20000, () -> host.initialized == 1);
        }
        return ads;
    }

    /** Each waterfall's ready layer is the one the server configured (no interstitial standing in). */
    private static boolean serverLayersReady() {
        SphinxAds ads = SphinxAds.getInstance();
        return ads.isRewardedVideoReady() && ads.isInterstitialReady()
                && ads.getRewardedVideoReadyInfo().contains("\"ad_placement_id\":\"server-applovin-video\"")
                && ads.getInterstitialReadyInfo().contains("\"ad_placement_id\":\"server-facebook-image\"");
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void a_startWaterfallModeUsesTheServersConfig() throws Exception {
        SphinxAds ads = start();
        // Exactly one request, because this is the first test to run and the secret is the right
        // one.
        assertEquals(1, server.requests.get());
        assertEquals("server-1", ads.getCustomParameter1());
        Host.await("both waterfalls ready with the server's layers", 20000, WaterfallModeTest::serverLayersReady);
    }

    @Test
    public void b_reloadBuildsTheWaterfallsFromAFreshConfig() throws Exception {
        SphinxAds ads = start();
        Host.await("ready before reload", 20000, WaterfallModeTest::serverLayersReady);
        // Counted before the reload, so the wait below is satisfied only by the reload's own
        // request.
        int requests = server.requests.get();
        // The list reference is kept so the wait below can demand a different list object after
        // the reload, not just a ready one.
        List<Partition> before = WaterfallManager.getInstance().getPartitionList("REWARDED_VIDEO");
        ads.reload();
        // The old waterfalls are destroyed before the new request goes out.
        Host.await("a new config request", 20000, () -> server.requests.get() > requests);
        Host.await("new waterfalls ready", 20000, () -> serverLayersReady()
                && WaterfallManager.getInstance().getPartitionList("REWARDED_VIDEO") != before);
    }

    @Test
    public void c_aSecondInitDestroysTheWaterfallsItReplaces() throws Exception {
        start();
        List<Partition> before = WaterfallManager.getInstance().getPartitionList("REWARDED_VIDEO");
        WaterfallManager.getInstance().initWaterfall();
        // The second init empties the old partition list in place, so the reference taken before
        // it now sees an empty list.
        assertTrue("the replaced waterfall's partitions are destroyed", before.isEmpty());
        Host.await("new waterfalls ready", 20000, WaterfallModeTest::serverLayersReady);
    }
}
