/*
 * Drives the SphinxAds facade end to end in waterfall mode with every network adapter. It keeps
 * showing whichever rewarded video is ready, then whichever interstitial is ready, until each
 * network has rewarded and closed. A Host collects the listener callbacks, and the polling lambdas
 * read its rewarded and closed lists, where each close is a string of the form
 * "network:TYPE:flag".
 */
package com.belralix.ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Every network adapter loads, shows, rewards and closes through its SDK (offline config: no config server). */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {
    /**
     * The names must match the adapters' names exactly, including case, because they are compared
     * with the network prefix of each callback.
     */
    private static final Set<String> NETWORKS = new HashSet<>(Arrays.asList(
            "applovin", "facebook", "ironsource", "pangle", "TapJoy", "Unity_Ads", "Vungle"));

    @Test
    public void everyNetworkLoadsShowsRewardsAndCloses() {
        Host host = new Host();
        SphinxAds ads = SphinxAds.getInstance();
        ads.setListener(host);
        ads.startWaterfallMode(Host.activity(), "waterfall", "no-server", "1.0", true);
        Host.await("initialized", 20000, () -> host.initialized == 1);

        Set<String> rewarded = new HashSet<>();
        Set<String> closedVideo = new HashSet<>();
        // Each poll shows at most one ad and waits for its close by comparing the close count
        // before and after. It then checks whether every network has both rewarded and closed with
        // the flag false.
        Host.await("every network's rewarded video", 60000, () -> {
            if (ads.isRewardedVideoReady()) {
                int closes = host.closed.size();
                ads.rewardedVideoShow("rv");
                Host.await("close", 5000, () -> host.closed.size() > closes);
            }
            rewarded.addAll(host.rewarded);
            closedVideo.addAll(host.closed);
            return rewarded.equals(NETWORKS)
                    && NETWORKS.stream().allMatch(network -> closedVideo.contains(network + ":REWARDED_VIDEO:false"));
        });

        Set<String> closedImage = new HashSet<>();
        Set<String> interstitials = new HashSet<>(NETWORKS);
        // The equality check below is exact, so pangle must close no interstitial at all for this
        // wait to end.
        interstitials.remove("pangle");
        Host.await("every network's interstitial", 60000, () -> {
            if (ads.isInterstitialReady()) {
                int closes = host.closed.size();
                ads.interstitialShow("iv");
                Host.await("close", 5000, () -> host.closed.size() > closes);
            }
            for (String close : host.closed) {
                // The network is the text before the first colon; for example,
                // "Vungle:INTERSTITIAL:false" gives "Vungle".
                if (close.endsWith(":INTERSTITIAL:false")) closedImage.add(close.split(":")[0]);
            }
            return closedImage.equals(interstitials);
        });
    }
}
