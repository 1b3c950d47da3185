/*
 * Runs RTB mode through the public SphinxAds facade. Placements are set per network, the auction
 * starts, and a Host subclass records the placement reported by every close alongside Host's usual
 * callbacks. The test shows one rewarded video and one interstitial from the same winner, waits
 * for the auction that the close starts, and then repeats after a reload with new placements. The
 * order of these calls is what the test checks.
 */
package com.belralix.ads;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** RTB mode, from setAdapterPlacementId and startRTBMode to a shown, rewarded and closed auction winner. */
@RunWith(RobolectricTestRunner.class)
public class RtbModeTest {
    @Test
    public void auctionWinnerLoadsShowsRewardsAndCloses() throws Exception {
        // Written from the listener callback and read by the test's polls, so every access goes
        // through a synchronized wrapper.
        List<String> closedPlacements = Collections.synchronizedList(new ArrayList<>());
        Host host = new Host() {
            @Override
            public void onClosed(String displayId, String adapter, String type, String placementId, boolean fix) {
                // The super call keeps Host's own counters and lists up to date, and the waits
                // below poll them.
                super.onClosed(displayId, adapter, type, placementId, fix);
                closedPlacements.add(placementId);
            }
        };
        SphinxAds ads = SphinxAds.getInstance();
        ads.setListener(host);
        // adunit id is the rewarded video placement, placement id the interstitial one.
        ads.setAdapterPlacementId("facebook", "fb-video", "fb-image");
        ads.setAdapterPlacementId("applovin", "al-video", "al-image");
        ads.setAdapterPlacementId("TapJoy", "tj-video", "tj-image");
        ads.startRTBMode(Host.activity(), "rtb", "1.0", true);
        Host.await("initialized", 20000, () -> host.initialized == 1);
        // Both ad types must be ready before the winner is inspected, because the interstitial is
        // shown from the same auction.
        Host.await("both ad types ready", 20000, () -> ads.isRewardedVideoReady() && ads.isInterstitialReady());

        // Facebook bids highest (300 cents against 200 and 100), so its bid is the one loaded.
        JSONObject info = new JSONObject(ads.getRewardedVideoReadyInfo());
        assertEquals("facebook", info.getString("ad_network_id"));
        assertEquals("fb-video", info.getString("ad_placement_id"));

        ads.rewardedVideoShow("rv");
        // The close count rises in steps: 1 after the rewarded video, 2 after the interstitial.
        // Each index below therefore names one show.
        Host.await("rewarded video closed", 5000, () -> host.closed.size() == 1);
        assertEquals(Collections.singletonList("facebook"), host.rewarded);
        assertEquals("facebook:REWARDED_VIDEO:false", host.closed.get(0));

        ads.interstitialShow("iv");
        Host.await("interstitial closed", 5000, () -> host.closed.size() == 2);
        assertEquals("facebook:INTERSTITIAL:false", host.closed.get(1));
        // The placement the winning bid carried, as the network reports it back.
        assertEquals(List.of("fb-video", "fb-image"), closedPlacements);

        // A close starts the next auction.
        Host.await("ready again", 20000, () -> ads.isRewardedVideoReady() && ads.isInterstitialReady());

        // After a reload with new placements, the close reports the placement of the bid now loaded.
        ads.setAdapterPlacementId("facebook", "fb-video-2", "fb-image-2");
        // The reload starts a new auction, so the next Facebook bid carries the placement just
        // set.
        ads.reload();
        Host.await("ready with the new placement", 20000, () -> ads.isRewardedVideoReady()
                && ads.getRewardedVideoReadyInfo().contains("fb-video-2"));
        ads.rewardedVideoShow("rv");
        // Two closes came before, so this third entry is the reloaded bid's close.
        Host.await("rewarded video closed", 5000, () -> closedPlacements.size() == 3);
        assertEquals("fb-video-2", closedPlacements.get(2));
    }
}
