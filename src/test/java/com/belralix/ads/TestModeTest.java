/*
 * Starts a local TestServer and passes its URL to setTestEnabled before waterfall mode starts. It
 * checks that the rewarded waterfall records the first layer's failure, fills from the next layer,
 * and that showing the ad rewards, closes and reports an event to the server. The server is
 * stopped in finally, whatever the assertions do.
 */
package com.belralix.ads;

import static org.junit.Assert.assertEquals;

import com.belralix.ads.base.SphinxAdsBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.TestServer;

/**
 * Test mode. Every layer loads through the test server given to setTestEnabled (asset
 * testmode.ads: one rewarded partition, a "nofill-7" layer first, a filling layer after it).
 */
@RunWith(RobolectricTestRunner.class)
public class TestModeTest {

    @Test
    public void layersLoadThroughTheTestServerAndARewardedShowCompletes() throws Exception {
        // 0 is passed as the port, and the URL actually in use is read back from server.url().
        TestServer server = new TestServer(0);
        try {
            Host host = new Host();
            SphinxAds ads = SphinxAds.getInstance();
            // The server URL is the last argument, and "adjust-token" is the token the server
            // later reports events under.
            ads.setTestEnabled(true, "adjust-token", "adjust-event-token", "android-1", "gaid-1", server.url());
            ads.setListener(host);
            ads.startWaterfallMode(Host.activity(), "testmode", "no-server", "1.0", false);
            Host.await("initialized", 30000, () -> host.initialized == 1);

            // The nofill layer fails with the server's code and message, and the waterfall moves
            // on to the next layer, which fills. No SDK was started, so only the test controllers
            // can have loaded.
            Host.await("rewarded ready", 30000, ads::isRewardedVideoReady);
            JSONObject info = new JSONObject(ads.getRewardedVideoReadyInfo());
            assertEquals("Vungle", info.getString("ad_network_id"));
            assertEquals("test-video", info.getString("ad_placement_id"));
            SphinxAdsBase base = SphinxAdsBase.getInstance();
            // Partition 0, layer 0 is the nofill-7 layer, kept under applovin. Its code "7" and
            // message both come from the server's answer for that placement.
            assertEquals("7", base.getErrorCode("applovin", "REWARDED_VIDEO", 0, 0));
            assertEquals("no fill for nofill-7", base.getErrorMessage("applovin", "REWARDED_VIDEO", 0, 0));

            ads.rewardedVideoShow("rv-1");
            Host.await("reward and close", 10000, () -> !host.rewarded.isEmpty() && !host.closed.isEmpty());
            assertEquals(Arrays.asList("Vungle"), host.rewarded);
            assertEquals(Arrays.asList("Vungle:REWARDED_VIDEO:false"), host.closed);

            // The ad flow's events go to the test server too, under the test token.
            Host.await("ad_display event", 10000, () -> server.events.contains(Arrays.asList(
                    "Vungle", "test-video", "REWARDED_VIDEO", "production", "ad_display", "adjust-token")));
        } finally {
            server.stop();
        }
    }
}
