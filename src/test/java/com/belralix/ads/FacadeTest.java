/*
 * One waterfall mode, started in debug mode with device ids by the first @Before, serves every
 * test. The tests run in name order and share its state: ready checks, an interstitial show,
 * remote settings and the restart timer, debug flags, the shutdown fix, adapter checks and the
 * version. The ActivityController is kept static, so the pause/resume test drives the same
 * activity the library was started with. info and events are package-visible, and FacadeFillInTest
 * also uses them.
 */
package com.belralix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belralix.ads.base.SphinxAdsBase;
import com.facebook.ads.AdSettings;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Readiness, interstitials, remote settings, debug mode, shutdown fixes, adapter checks and the
 * version through one waterfall mode started in debug mode, as an app does (asset
 * facade.ads: its config server is not running, so the offline config is used; client version 1.2.0 is
 * inside the config's update range [1.0.0, 1.5.0)). The WaterfallManager is instrumented only so that the
 * pause it measures follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belralix.ads.waterfall.WaterfallManager")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FacadeTest {
    private static final Host host = new Host();
    /**
     * Null until the first test; it doubles as the flag that the library has been started.
     */
    private static ActivityController<HostActivity> app;
    private final SphinxAds ads = SphinxAds.getInstance();

    @Before
    public void startOnce() {
        if (app == null) {
            // Debug mode and the device ids are set before the start, so the start already runs in
            // debug mode.
            ads.setDebugEnabled(true, "android-1", "gaid-1");
            ads.setListener(host);
            app = Robolectric.buildActivity(HostActivity.class).setup();
            // app.get() is the activity later paused and resumed in j08, so the library sees those
            // lifecycle changes.
            ads.startWaterfallMode(app.get(), "facade", "no-server", "1.2.0", true);
        }
        Host.await("initialized", 20000, () -> host.initialized == 1);
    }

    @Test
    public void j04_readyChecksAndReadyInfo() {
        // The rewarded check is also true while only the interstitial (filling in) is ready: wait for the video.
        Host.await("video and interstitial loaded", 20000,
                () -> info(ads.getRewardedVideoReadyInfo()).startsWith("true 1 ") && ads.isInterstitialReady());
        assertTrue(ads.isRewardedVideoReady());
        assertTrue(ads.isInterstitialReady());
        // ad_type "1" is the video's own layer, and the cpm is the text "0.0".
        assertEquals("true 1 applovin al-video 0.0", info(ads.getRewardedVideoReadyInfo()));
        assertEquals("true 2 facebook fb-image 0.0", info(ads.getInterstitialReadyInfo()));

        // checkready=on in custom_parameter_4: each check is reported with what is ready.
        List<Map<String, String>> checks = events("ad_check_ready");
        assertTrue(checks.stream().anyMatch(e -> "REWARDED_VIDEO".equals(e.get("type"))
                && "al-video".equals(e.get("placement_id")) && "true".equals(e.get("ready"))));
        assertTrue(checks.stream().anyMatch(e -> "INTERSTITIAL".equals(e.get("type"))
                && "fb-image".equals(e.get("placement_id")) && "true".equals(e.get("ready"))));
    }

    @Test
    public void j06_interstitialShowReachesOnClosed() {
        Host.await("interstitial ready", 20000, ads::isInterstitialReady);
        int closes = host.closed.size();
        ads.interstitialShow("iv");
        // Entries have the form adapter:type:fixed. false marks a close raised by the ad itself,
        // unlike the one fixUnexpectedShutdown reports in j13.
        Host.await("close", 5000, () -> closedSince(closes).contains("facebook:INTERSTITIAL:false"));
        // No earlier test in this class shows a rewarded video, so any reward here would have come
        // from the interstitial.
        assertTrue(host.rewarded.isEmpty());
    }

    @Test
    public void j08_remoteSettings() {
        assertEquals("cp-1", ads.getCustomParameter1());
        assertEquals("cp-2", ads.getCustomParameter2());
        // Returned as the raw text from the config; it is not split or parsed.
        assertEquals("us=0.25&kr=0.05", ads.getCustomParameter3());
        assertEquals("checkready=on", ads.getCustomParameter4());
        assertTrue("1.2.0 is inside [1.0.0, 1.5.0)", ads.checkUpdate());

        // close_timer_hour is 1: a pause under an hour keeps the app going, a longer one asks for a restart.
        assertFalse(ads.checkRestart());
        app.pause();
        // Only Robolectric's clock moves between pause and resume; the WaterfallManager is
        // instrumented, so it measures this pause. 59 minutes is under the one-hour timer.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        app.resume();
        assertFalse(ads.checkRestart());
        app.pause();
        // 61 minutes is over the hour, so checkRestart turns true.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        app.resume();
        assertTrue(ads.checkRestart());
    }

    @Test
    public void j11_debugModeTurnsOnSdkDebugFlags() {
        // These are the Facebook AdSettings flags that setDebugEnabled(true, ...) turned on before
        // the start.
        assertTrue(AdSettings.isTestMode());
        assertTrue(AdSettings.isSDKDebuggerOn());
    }

    @Test
    public void j13_fixUnexpectedShutdownClosesTheAdLeftShowing() {
        Host.await("interstitial ready", 20000, ads::isInterstitialReady);
        int closes = host.closed.size();
        // Shown on the main thread; the SDK's own dismiss is still queued on the main looper.
        ads.interstitialShow("iv");
        // Runs before the main looper is idled, so the queued dismiss has not run yet. The only
        // close reported is the fix's, with fixed true, and singletonList also rules out a second
        // close.
        ads.fixUnexpectedShutdown();
        assertEquals(Collections.singletonList("facebook:INTERSTITIAL:true"), closedSince(closes));
    }

    @Test
    public void j14_checkAdapterLogsEachSdkState() {
        ads.checkAdapter();
        // Lines are compared whole, as "checkAdapter <sdk>:true", one for each SDK.
        List<String> lines = logs("SPXBase AdapterBuilder");
        for (String sdk : new String[] {"Tapjoy", "AppLovin", "Facebook", "UnityAds", "Vungle"}) {
            assertTrue(sdk + " in " + lines, lines.contains("checkAdapter " + sdk + ":true"));
        }

        // In test mode, checkAdapter logs a TestEnabled line and no per-SDK lines.
        ads.setTestEnabled(true, "test-token", "test-event", "android-id", "gaid", "http://127.0.0.1:18753");
        try {
            // Cleared so that the lines checked come only from the second checkAdapter call.
            ShadowLog.clear();
            ads.checkAdapter();
            lines = logs("SPXBase AdapterBuilder");
            assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.contains("TestEnabled")));
            assertTrue(lines.stream().noneMatch(line -> line.startsWith("checkAdapter ")));
        } finally {
            // Turned back off in finally, so later tests do not run in test mode even if an
            // assertion fails.
            ads.setTestEnabled(false, null, null, null, null, null);
        }
    }

    @Test
    public void j15_versionIsTheSdkVersion() {
        assertEquals(SphinxAdsBase.getInstance().ver(), ads.ver());
        // The version must start with three dot-separated numbers; anything may follow.
        assertTrue(ads.ver(), ads.ver().matches("\\d+\\.\\d+\\.\\d+.*"));
    }

    /** A ready info JSON's ready, ad_type, ad_network_id, ad_placement_id and ad_cpm. */
    static String info(String json) {
        try {
            JSONObject info = new JSONObject(json);
            return info.getBoolean("ready") + " " + info.getString("ad_type") + " " + info.getString("ad_network_id")
                    + " " + info.getString("ad_placement_id") + " " + info.getString("ad_cpm");
        } catch (JSONException e) {
            throw new AssertionError(json, e);
        }
    }

    /**
     * Copies under the list's lock; index is a size taken before the action under test.
     */
    private static List<String> closedSince(int index) {
        synchronized (host.closed) {
            return new ArrayList<>(host.closed.subList(index, host.closed.size()));
        }
    }

    /**
     * Returns only the messages, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Callback parameters of the Adjust events tracked so far under the asset's token for name. */
    static List<Map<String, String>> events(String name) {
        // Matches on the token "ev-" + name, unlike AdjustTest, which matches the "event"
        // parameter; it returns the events' own parameter maps, not copies.
        List<Map<String, String>> found = new ArrayList<>();
        // Tracked from the partitions' threads too: read a copy.
        for (Object tracked : Adjust.tracked.toArray()) {
            if (tracked != null && ("ev-" + name).equals(((AdjustEvent) tracked).eventToken)) {
                found.add(((AdjustEvent) tracked).callbackParameters);
            }
        }
        return found;
    }
}
