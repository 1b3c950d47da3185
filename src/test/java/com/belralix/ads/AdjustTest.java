/*
 * Starts waterfall mode on the adjust asset with both uids set, then checks the tracked Adjust
 * events. user_alive must carry its configured token, the uids and the client version. Failed
 * fills must be reported round after round, while block_all_fail, having no token, never appears.
 * A ready check with checkready off must send nothing. Events are read from Adjust.tracked and
 * matched on their "event" callback parameter.
 */
package com.belralix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adjust through SphinxAds (asset adjust.ads: a single rewarded layer that never fills, no
 * block_all_fail token, custom_parameter_4 "fillfalse=on&blockallfail=on&checkready=off").
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustTest {

    @Test
    public void eventsCarryUidsAndTokensAndFollowTheSwitches() {
        Host host = new Host();
        SphinxAds ads = SphinxAds.getInstance();
        // Set before the start, so every event carries them, including the first fill reports.
        ads.setAdjustAccountUid("account-1");
        ads.setAdjustServerUid("server-1");
        ads.setListener(host);
        ads.startWaterfallMode(Host.activity(), "adjust", "no-server", "1.0", true);
        Host.await("initialized", 30000, () -> host.initialized == 1);
        assertEquals("Organic", ads.getAdjustAttributionNetwork());

        ads.userAlive();
        // only fails unless exactly one user_alive event has been tracked.
        Map<String, String> alive = only(tracked("user_alive"));
        assertEquals("ev-user_alive", alive.get("token"));
        assertEquals("account-1", alive.get("account_uid"));
        assertEquals("server-1", alive.get("server_uid"));
        assertEquals("1.0", alive.get("client_version"));

        // fillfalse=on: failed fills are sent. A second round's report means the first round's
        // block_all_fail has been raised, but the asset has no token for it.
        Host.await("second failed round", 30000, () -> tracked("ad_fill").stream()
                .anyMatch(fill -> "2".equals(fill.get("consecutive_fail"))));
        // The first fill report comes from the first failed round; "0.0" is the double 0 turned
        // into text.
        Map<String, String> fill = tracked("ad_fill").get(0);
        assertEquals("ev-ad_fill", fill.get("token"));
        assertEquals("false", fill.get("fill"));
        assertEquals("0.0", fill.get("cpm"));
        assertEquals("nofill-adjust", fill.get("placement_id"));
        assertEquals("account-1", fill.get("account_uid"));
        assertEquals("[]", tracked("block_all_fail").toString());

        // checkready=off: the check is not reported although its token is configured.
        assertFalse(ads.isRewardedVideoReady());
        assertEquals("[]", tracked("ad_check_ready").toString());
    }

    /** The tracked events of that name, each as its callback parameters plus "token". */
    private static List<Map<String, String>> tracked(String name) {
        List<Map<String, String>> events = new ArrayList<>();
        // Events arrive from the partitions' threads; toArray copies without failing on a race.
        for (Object item : Adjust.tracked.toArray()) {
            if (item == null) continue;
            AdjustEvent event = (AdjustEvent) item;
            // An event whose parameters lack "event" does not match and is skipped.
            if (name.equals(event.callbackParameters.get("event"))) {
                Map<String, String> values = new LinkedHashMap<>(event.callbackParameters);
                values.put("token", event.eventToken);
                events.add(values);
            }
        }
        return events;
    }

    /**
     * On a failure, the message lists all the events that were found.
     */
    private static Map<String, String> only(List<Map<String, String>> events) {
        assertEquals(events.toString(), 1, events.size());
        return events.get(0);
    }
}
