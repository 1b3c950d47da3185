/*
 * Starts waterfall mode once for the whole class. The tests run in name order and share its state.
 * j05 waits until the interstitial backs the rewarded check and shows it as the video. j07 waits
 * until both ad types report a full failure, then drives requests until their counts rise. j08
 * checks that a version above the range is refused. Block-all-fail and other events are read
 * through FacadeTest.events.
 */
package com.belralix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Showing a rewarded video, ad requests and the update range through a waterfall mode where no video ever fills (asset
 * facade-fillin.ads): img_replenish_video 1 lets the interstitial fill in, and block_wakeup_enable 1 lets a
 * request wake a partition that sleeps for minutes after all its layers failed (polling_num 600000,
 * failure_times 0, blockallfail=on reports each full failure).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FacadeFillInTest {
    /**
     * Static so the listener and its recorded callbacks outlive each test instance, since JUnit
     * creates a new instance for every method.
     */
    private static final Host host = new Host();
    private static boolean started;
    private final SphinxAds ads = SphinxAds.getInstance();

    @Before
    public void startOnce() {
        if (!started) {
            started = true;
            ads.setListener(host);
            // 1.10.0 is above the config's [1.2.0, 1.5.0), though "1.10.0" < "1.5.0" as text.
            ads.startWaterfallMode(Host.activity(), "facade-fillin", "no-server", "1.10.0", true);
        }
        // Every method waits, which costs little once initialization is done. A second
        // onSdkInitialized would make this wait time out, because it needs exactly 1.
        Host.await("initialized", 20000, () -> host.initialized == 1);
    }

    @Test
    public void j05_rewardedShowFilledInByTheInterstitial() {
        Host.await("rewarded ready through the interstitial", 20000, ads::isRewardedVideoReady);
        // ad_type "2" with the Facebook image placement: the rewarded ready info describes the
        // interstitial, not a video.
        assertEquals("true 2 facebook fb-image 0.0", FacadeTest.info(ads.getRewardedVideoReadyInfo()));
        // Counts are taken before the show, so only callbacks from this show are compared.
        int rewards = host.rewarded.size();
        int closes = host.closed.size();
        ads.rewardedVideoShow("rv");
        // The reward is granted when the interstitial is shown in the video's place.
        assertEquals(Collections.singletonList("facebook"), since(host.rewarded, rewards));
        Host.await("close", 5000, () -> since(host.closed, closes).contains("facebook:INTERSTITIAL:false"));
        assertFalse(FacadeTest.events("video_to_image").isEmpty());
    }

    @Test
    public void j07_adRequestsWakeSleepingPartitions() {
        // Each type must have reported at least one full failure, meaning its partition has fallen
        // asleep.
        Host.await("both nofill partitions asleep", 20000,
                () -> allFails("REWARDED_VIDEO") >= 1 && allFails("INTERSTITIAL") >= 1);
        // Baselines: a wake counts only once a later report carries a higher consecutive count.
        int video = allFails("REWARDED_VIDEO");
        int image = allFails("INTERSTITIAL");

        // A rewarded request wakes the video partitions and, with the interstitial filling in, the
        // interstitial ones; each fails again at once instead of minutes later.
        request(() -> ads.rewardedVideoRequest("rv"),
                () -> allFails("REWARDED_VIDEO") > video && allFails("INTERSTITIAL") > image);
        assertTrue(FacadeTest.events("ad_request").stream()
                .anyMatch(e -> "REWARDED_VIDEO".equals(e.get("type")) && "rv".equals(e.get("display_id"))));

        // A new baseline, because the rewarded request above already raised the interstitial
        // count.
        int image2 = allFails("INTERSTITIAL");
        request(() -> ads.interstitialRequest("iv"), () -> allFails("INTERSTITIAL") > image2);
    }

    @Test
    public void j08_checkUpdateOutsideTheRange() {
        // 1.10.0 lies above the range set up in startOnce, so no update is offered.
        assertFalse(ads.checkUpdate());
    }

    /**
     * Requests until the condition holds. A request only wakes a partition already asleep, and the
     * partition reports its full failure just before it falls asleep, so a request may come too early:
     * it is repeated every few seconds.
     */
    private static void request(Runnable request, BooleanSupplier woken) {
        // A one-element array lets the lambda update the time; starting at 0 makes the first poll
        // send a request at once.
        long[] next = {0};
        // Sends the request at once and then every 3 seconds, for up to 20 seconds.
        Host.await("partition woken", 20000, () -> {
            if (System.currentTimeMillis() >= next[0]) {
                request.run();
                next[0] = System.currentTimeMillis() + 3000;
            }
            return woken.getAsBoolean();
        });
    }

    /** The highest consecutive full-failure count reported for the type's partitions. */
    private static int allFails(String type) {
        // Takes the highest count rather than the last one, since reports from several partitions
        // may interleave. For example, reports of 1, 2, 1 give 2, and no reports give 0.
        int count = 0;
        for (Map<String, String> event : FacadeTest.events("block_all_fail")) {
            if (type.equals(event.get("type"))) {
                count = Math.max(count, Integer.parseInt(event.get("consecutive_fail")));
            }
        }
        return count;
    }

    /**
     * Copies under the list's own lock, because a synchronized list's sublist must be read while
     * holding it; index is a size taken earlier.
     */
    private static List<String> since(List<String> list, int index) {
        synchronized (list) {
            return new ArrayList<>(list.subList(index, list.size()));
        }
    }
}
