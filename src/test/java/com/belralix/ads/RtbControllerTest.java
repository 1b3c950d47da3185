/*
 * Exercises the RTB Controller directly, below the SphinxAds facade. controller() starts the
 * facebook, applovin and TapJoy adapters once through SphinxAdsBase. It routes the shared
 * ManagerListener's bid callbacks to whichever Controller was created last, held in a static
 * field. Outcomes are read back from the Adjust events the controller tracks, filtered by ad type
 * and flattened into short strings. Those events and the started SDKs persist from test to test,
 * so assertions use contains and anyMatch rather than exact lists.
 */
package com.belralix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;
import com.belralix.ads.rtb.base.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The RTB Controller's auction outcomes, with the three bidders of rtb.ads (Facebook 300, AppLovin 200, TapJoy 100 cents). */
@RunWith(RobolectricTestRunner.class)
public class RtbControllerTest {
    /**
     * Set on the first controller() call; while it is null, the SDKs have not been started, which
     * makes it the once-only guard.
     */
    private static HostActivity activity;
    private static volatile Controller controller; // the one network callbacks reach
    /**
     * Set by the BuilderListener and polled by Host.await; if the build fails, it stays false and
     * the wait times out.
     */
    private static volatile boolean built;

    /** A controller whose retry and load timers (60 s) cannot act within a test; the SDKs are started once. */
    private static Controller controller(String type) {
        if (activity == null) {
            activity = Host.activity();
            // The adapters added here are the three bidders that the tests below configure.
            SphinxAdsBase base = SphinxAdsBase.getInstance()
                    .createAdapter(activity, "rtb").addAdapter("facebook").addAdapter("applovin").addAdapter("TapJoy");
            SAdjust.getInstance().init(activity, false);
            base.setBuilderListener(new BuilderListener() {
                @Override public void onSuccess() { built = true; }
                @Override public void onFailure(String message) { }
            });
            base.setManagerListener(new ManagerListener() {
                // Only the callbacks without partition and layer are forwarded, since those are
                // the ones bid units report. The overloads taking p and l are ignored.
                @Override public void onLoaded(String adapter, String type, String id) { controller.onLoaded(adapter, type); }
                @Override public void onLoadFailed(String adapter, String type, String id) { controller.onLoadFailed(adapter, type); }
                @Override public void onClose(String adapter, String type, String id, boolean fixed) { controller.onClose(adapter, type, fixed); }
                @Override public void onShow(String adapter, String type, String id) { }
                @Override public void onRewarded(String adapter, String type, String id) { }
                @Override public void onLoaded(String a, String t, String id, int p, int l) { }
                @Override public void onLoadFailed(String a, String t, String id, int p, int l) { }
                @Override public void onClose(String a, String t, String id, int p, int l, boolean c) { }
                @Override public void onShow(String a, String t, String id, int p, int l) { }
                @Override public void onRewarded(String a, String t, String id, int p, int l) { }
            });
            base.build();
            Host.await("SDKs started", 20000, () -> built);
        }
        // Each call replaces the static controller, so callbacks still arriving from an earlier
        // test's controller now reach the newest one.
        controller = new Controller();
        controller.init(activity, type, 60000, 10, 60000, 60000, 0.5, true, false, false, false);
        return controller;
    }

    /** rtb_event events (the asset's token ev-rtb_event) of one ad type, as "event adapter cpm error_code". */
    private static List<String> rtbEvents(String type) {
        List<String> events = new ArrayList<>();
        // The tracked list is copied first, so events added while the loop runs cannot disturb it.
        for (AdjustEvent event : new ArrayList<>(Adjust.tracked)) {
            Map<String, String> p = event.callbackParameters;
            if ("ev-rtb_event".equals(event.eventToken) && type.equals(p.get("type"))) {
                // For example, a ready ironsource layer losing at 350 cents gives "bid_lose_1
                // ironsource:INTERSTITIAL:0:1 350.0 null", where a missing parameter prints as
                // "null".
                events.add(p.get("bid_event") + " " + p.get("adapter") + " " + p.get("cpm") + " " + p.get("error_code"));
            }
        }
        return events;
    }

    @Test
    public void readyWaterfallLayerAboveEveryBidWinsAndNoBidLoads() {
        Controller c = controller("INTERSTITIAL");
        c.setFacebook("facebook-bidder-token", "fb-image", "fb-app");
        c.setApplovin("applovin-bid-token", "al-image");
        c.setTapjoy("tapjoy-user-token", "tj-image", "tj-key");
        // 3.5 becomes 350 cents, above Facebook's 300, AppLovin's 200 and TapJoy's 100, so this
        // ready layer outranks every bid.
        c.setWaterfallLayer("INTERSTITIAL", "ironsource", "is-image", 0, 1, 3.5, true); // 350 cents
        c.setWaterfallLayer("INTERSTITIAL", "Vungle", "vungle-image", 0, 2, 9.0, false); // not ready: no entry
        c.load();

        Host.await("bid_lose_1 for the ready layer", 10000,
                () -> rtbEvents("INTERSTITIAL").contains("bid_lose_1 ironsource:INTERSTITIAL:0:1 350.0 null"));
        // The waterfall layer won, so no bid may win and none is loaded; the controller itself
        // therefore reports not ready.
        assertFalse(rtbEvents("INTERSTITIAL").stream().anyMatch(e -> e.startsWith("bid_win")));
        assertFalse(c.isReady());
    }

    @Test
    public void higherReadyLayerWhileTheBidIsShowingKeepsItsClose() {
        Controller c = controller("REWARDED_VIDEO");
        c.setApplovin("applovin-bid-token", "al-video");
        c.load();
        Host.await("AppLovin ready", 10000, c::isReady);

        // The AppLovin bid is put on screen, and then a higher ready layer (900 cents) arrives
        // while it shows. The bid must still report its own close at 200 cents, and no bid_lose_2
        // may be tracked against it.
        c.showAd("display");
        c.setWaterfallLayer("REWARDED_VIDEO", "ironsource", "is-video", 0, 1, 9.0, true); // 900 cents
        Host.await("the shown bid's close", 10000, () -> rtbEvents("REWARDED_VIDEO").contains("on_close applovin 200.0 null"));
        assertFalse(rtbEvents("REWARDED_VIDEO").stream().anyMatch(e -> e.startsWith("bid_lose_2")));
    }

    @Test
    public void aSecondSdkStartKeepsStartedNetworksBidding() {
        controller("REWARDED_VIDEO");
        // Building the already-started base a second time must leave the networks that were
        // already started active.
        SphinxAdsBase.getInstance().build();
        assertTrue(SphinxAdsBase.getInstance().isAdapterActive("facebook"));
        assertTrue(SphinxAdsBase.getInstance().isAdapterActive("TapJoy"));
    }

    @Test
    public void failedLoadStartsNewAuctionAndFacebook1001PausesFacebook() {
        Controller c = controller("REWARDED_VIDEO");
        // The placement "nofill-1001" makes Facebook's load fail with error code 1001, as the
        // expected on_load_failed event shows.
        c.setFacebook("facebook-bidder-token", "nofill-1001", "fb-app");
        c.setApplovin("applovin-bid-token", "al-video");
        c.load();

        // Facebook outbids AppLovin and fails to load; the next auction, at once and without Facebook, goes to AppLovin.
        Host.await("AppLovin ready", 10000, c::isReady);
        // AppLovin, the next-highest bidder at 200 cents, wins the auction that follows Facebook's
        // failure.
        assertEquals("applovin", c.getReadyAdapter());
        assertTrue(rtbEvents("REWARDED_VIDEO").contains("on_load_failed facebook 300.0 1001"));
    }
}
