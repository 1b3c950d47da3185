/*
 * Starts mixed mode against a local config server and waits in stages. First the ad SDKs must be
 * started. Then initialization must finish without the main looper being idled. Then three results
 * must show up: rewarded ready from the RTB Facebook placement, an Adjust bid_lose_1 for the
 * AppLovin interstitial layer, and the interstitial ready info naming that layer at cpm 9.0.
 * getCustomParameter1 returning "server-1" shows the server's data was applied.
 */
package com.belralix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.applovin.sdk.AppLovinSdk;
import com.tapjoy.Tapjoy;
import com.vungle.warren.Vungle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ConfigServer;

/**
 * Mixed mode against the config server replacement (asset cfgwaterfall.ads, port 18741): the v4 reply's RTB
 * lists reach RTBManager. For rewarded video the Facebook bid (300 cents) beats the layer (ecpm
 * 0.5), so RTB answers. For interstitials the Tapjoy bid never fills, so auctions run again until
 * the loaded layer (ecpm 9.0) is entered and wins over the bid (bid_lose_1).
 */
@RunWith(RobolectricTestRunner.class)
public class MixedModeTest {
    @Test
    public void v4ConfigFeedsRtbAndLoadedLayersEnterTheAuction() throws Exception {
        // Stopped in finally, so the port is released even when a wait fails.
        ConfigServer server = new ConfigServer(18741, ConfigServer.DATA_FILE);
        try {
            Host host = new Host();
            SphinxAds ads = SphinxAds.getInstance();
            ads.setListener(host);
            HostActivity activity = Host.activity();
            ads.startMixedMode(activity, "cfgwaterfall", "cfgwaterfall-secret", "1.0", true);
            // Host.await idles the main looper while it polls the three SDKs' own started states.
            Host.await("SDKs started", 20000, () -> Tapjoy.isConnected() && Vungle.isInitialized()
                    && AppLovinSdk.getInstance(activity).isEnabled());
            // The main looper stays still until mixed mode has built its layer map and RTB
            // controllers, as on a device where no ad loads within that moment.
            long end = System.currentTimeMillis() + 20000;
            // Only sleeps, so nothing posted to the main looper runs before initialized turns
            // nonzero; fails after 20 seconds.
            while (host.initialized == 0) {
                assertTrue("timed out waiting for initialized", System.currentTimeMillis() < end);
                Thread.sleep(5);
            }
            assertEquals("server-1", ads.getCustomParameter1());

            Host.await("rewarded from RTB", 20000, () -> ads.isRewardedVideoReady()
                    && ads.getRewardedVideoReadyInfo().contains("\"ad_placement_id\":\"server-rtb-facebook-video\""));
            Host.await("the interstitial layer winning the auction", 20000, () -> {
                // Adjust.tracked is copied before reading. The event must match both bid_event and
                // adapter, so a loss by any other bidder does not end the wait.
                for (Object item : Adjust.tracked.toArray()) {
                    AdjustEvent event = (AdjustEvent) item;
                    if ("bid_lose_1".equals(event.callbackParameters.get("bid_event"))
                            && "applovin:INTERSTITIAL:1:1".equals(event.callbackParameters.get("adapter"))) {
                        return true;
                    }
                }
                return false;
            });
            // The exact substring requires ad_placement_id and ad_cpm to sit next to each other,
            // in that order, in the ready info JSON.
            Host.await("interstitial from the waterfall", 20000, () -> ads.getInterstitialReadyInfo()
                    .contains("\"ad_placement_id\":\"server-applovin-image\",\"ad_cpm\":\"9.0\""));
        } finally {
            server.stop();
        }
    }
}
