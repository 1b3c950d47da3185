/*
 * Starts a config server on port 18741 and then starts waterfall mode with a secret the server
 * refuses. It checks that exactly two requests reached the server and that the offline config was
 * taken up instead. The server is stopped in finally, so the port is released even when an
 * assertion fails.
 */
package com.belralix.ads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ConfigServer;

/** Waterfall mode's error path: the server refuses the signed request and its retry, so the asset's offline JSON is used. */
@RunWith(RobolectricTestRunner.class)
public class OfflineFallbackTest {
    @Test
    public void wrongSecretFallsBackToTheOfflineConfigAfterOneRetry() throws Exception {
        ConfigServer server = new ConfigServer(18741, ConfigServer.DATA_FILE);
        try {
            Host host = new Host();
            SphinxAds ads = SphinxAds.getInstance();
            ads.setListener(host);
            // The request is signed with this wrong secret.
            ads.startWaterfallMode(Host.activity(), "cfgwaterfall", "not-the-secret", "1.0", true);
            Host.await("initialized", 20000, () -> host.initialized == 1);

            // The first signed request and its single retry, both refused; a third request would
            // mean more retries than one.
            assertEquals(2, server.requests.get());
            // This value can only have come from the offline JSON, because no server response was
            // accepted.
            assertEquals("offline-1", ads.getCustomParameter1());
            Host.await("the offline rewarded layer ready", 20000, () -> ads.isRewardedVideoReady()
                    && ads.getRewardedVideoReadyInfo().contains("\"ad_placement_id\":\"offline-applovin-video\""));
        } finally {
            server.stop();
        }
    }
}
