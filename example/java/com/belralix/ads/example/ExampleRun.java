/*
 * Builds ExampleActivity through Robolectric, which runs onCreate and so starts the library. It
 * then polls until three things hold: the activity has seen initialization, the rewarded ready
 * info carries ad_type "1", and an interstitial is ready. Only then does it show one ad of each
 * kind and drain the main looper so their callbacks run. The config server is stopped in finally,
 * even when the wait times out.
 */
package com.belralix.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belralix.ads.SphinxAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import server.ConfigServer;

/**
 * Runs the example app in its host (Robolectric), against the config-server replacement on
 * loopback: start, ready info, then a rewarded video and an interstitial.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        // Created before the activity, so it is listening before onCreate starts the library;
        // stopped in finally, so the port is released even after a timeout.
        ConfigServer server = new ConfigServer(18780, ConfigServer.DATA_FILE);
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            SphinxAds ads = SphinxAds.getInstance();
            // The video's own layer, not an interstitial filling in for it (ad_type "2").
            waitFor(() -> activity.initialized && String.valueOf(ads.getRewardedVideoReadyInfo()).contains("\"ad_type\":\"1\"")
                    && ads.isInterstitialReady());
            activity.printSettings();
            ads.rewardedVideoShow("example-video");
            ads.interstitialShow("example-image");
            // Runs whatever the two show calls posted to the main looper before the server is
            // stopped.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
    }

    /**
     * Waits up to 30 seconds, idling the main looper between checks so callbacks posted there can
     * run; the 10 ms sleep gives background threads time to progress. On timeout it throws
     * AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("example timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
