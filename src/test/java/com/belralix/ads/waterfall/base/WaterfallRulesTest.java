/*
 * Checks the partition and waterfall loading rules end to end under Robolectric. The SDK is
 * started once with only the AppLovin adapter. Each test then builds its own Partition or
 * Waterfall from hand-made layer info or configs, loads it, and polls through await until the
 * expected state shows. The AppLovin stub answers on the main looper, so await drains that looper
 * between polls while the partitions work on their executor threads. Two tests count entries in
 * the "SPXWaterfall" debug log and switch debug logging on only for their own run.
 */
package com.belralix.ads.waterfall.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belralix.ads.HostActivity;
import com.belralix.ads.base.AdapterBuilder;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Partition and Waterfall rules, run on their own threads against the AppLovin stand-in ("nofill..." ids
 * fail, others fill). Each test uses its own ad type or partition indexes, so its SDK controllers are its own.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterfallRulesTest {
    /**
     * Static because JUnit makes a new instance per test while startSdk builds the activity only
     * once; later tests reach the first activity through this field.
     */
    private static Activity activity;

    @Before
    public void startSdk() {
        // Once the SDK reports itself initialized, later tests skip setup and reuse the activity
        // kept above.
        if (AdapterBuilder.isInitialized()) return;
        // setup() takes the activity through create, start and resume, so it is a live Activity;
        // the AppLovin stub displays full-screen ads only over an Activity.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The manager listener is a dynamic proxy that answers every call with null; that suits
        // void methods, but a method returning a primitive would throw when called.
        SphinxAdsBase.getInstance().createAdapter(activity, "facade")
                .addAdapter("applovin")
                .setBuilderListener(new BuilderListener() {
                    public void onSuccess() {}
                    public void onFailure(String message) {}
                })
                // Showing reports to the manager listener; nothing here listens.
                .setManagerListener((ManagerListener) Proxy.newProxyInstance(ManagerListener.class.getClassLoader(),
                        new Class<?>[] {ManagerListener.class}, (proxy, method, args) -> null))
                .build();
        // Initialization can finish in a later main-looper task (the AppLovin stub posts its init
        // callback there), so this polls instead of checking once.
        await(AdapterBuilder::isInitialized);
    }

    @Test
    public void partitionMovesPastAFailedLayer() {
        // In the stub "nofill-a" fails with code 204 and "al-b" fills, so readiness can only come
        // from layer 1.
        Partition partition = partition(10, 0, 600000, 0, "nofill-a", "al-b");
        partition.load();
        await(partition::isReady);
        assertEquals("al-b", partition.getReadyLayerInfo().placementId);
        partition.stop();
    }

    @Test
    public void partitionSleepGrowsWithTheSquareOfFullFailures() {
        // The partition logs each sleep as "start sleep:<sleep> deltaTime:<time since its load began>".
        SphinxAdsBase.getInstance().setDebugEnabled(true, null, null);
        try {
            // Only a failing layer, with sleepTime 20 and coefficient 1.5, so every load cycle is
            // a full failure followed by a logged sleep.
            Partition partition = partition(11, 0, 20, 1.5, "nofill-c");
            partition.load();
            await(() -> sleeps().size() >= 3);
            // Stopped before reading, so later sleeps don't matter; only the first three entries
            // are checked.
            partition.stop();
            List<Double> sleeps = sleeps();
            for (int count = 1; count <= 3; count++) {
                // Expected totals: count 1 gives 20×(1+1×1.5)=50, count 2 gives 20×(1+4×1.5)=140,
                // count 3 gives 20×(1+9×1.5)=290.
                assertEquals("sleep after full failure " + count, 20 * (1 + count * count * 1.5), sleeps.get(count - 1), 1e-6);
            }
        } finally {
            // Switched off in finally so a failed assertion still leaves debug logging off for
            // later tests.
            SphinxAdsBase.getInstance().setDebugEnabled(false, null, null);
        }
    }

    @Test
    public void waterfallShowsTheReadyPartitionWithTheHighestCpm() {
        // Partition numbers 1, 2 and 3 land at indexes 0, 1 and 2, as the assertions below rely
        // on. The highest cpm sits in the middle, so picking the first or last partition would
        // fail.
        Waterfall waterfall = new Waterfall(activity, "INTERSTITIAL", false, 0, 600000, 0, Arrays.asList(
                config(1, "al-low", 0.5), config(2, "al-high", 2.0), config(3, "al-mid", 1.0)));
        waterfall.load();
        // Waits for all three, so the choice is made by cpm among ready partitions and not by
        // which one filled first.
        await(() -> waterfall.getPartitionList().stream().allMatch(Partition::isReady));
        assertEquals("al-high", waterfall.getReadyLayerInfo().placementId);

        waterfall.show("display");
        // Only the shown partition loses its ad; the other two must still be ready.
        assertFalse("the highest cpm was shown", waterfall.getPartition(1).isReady());
        assertTrue(waterfall.getPartition(0).isReady() && waterfall.getPartition(2).isReady());
        waterfall.stop();
    }

    @Test
    public void interleavedLayersKeepTheirOwnPartitionAndPlaceInIt() {
        // Configs for partition 1 come first and third, so "al-p1-b" must become layer 1 of
        // partition index 0, counted within its partition, not layer 2 by config order.
        Waterfall waterfall = new Waterfall(activity, "INTERSTITIAL", false, 0, 600000, 0, Arrays.asList(
                config(1, "al-p1-a", 0), config(2, "al-p2-a", 0), config(1, "al-p1-b", 0)));
        // Nothing is loaded: the layer list exists as soon as the waterfall is built.
        Layer.Info info = waterfall.getPartition(0).getLayerList().get(1).getInfo();
        assertEquals("al-p1-b", info.placementId);
        assertEquals(0, info.partitionIndex);
        assertEquals(1, info.layerIndex);
        waterfall.destroy();
    }

    @Test
    public void aCloseAfterForceWakeStartsNoSecondLoad() {
        // The partition logs "start thread" each time it starts a polling task.
        SphinxAdsBase.getInstance().setDebugEnabled(true, null, null);
        try {
            Partition partition = partition(12, 0, 600000, 0, "al-d");
            partition.load();
            await(partition::isReady);
            partition.show("display");
            // A lingering show is reset and loaded again; then the shown ad's close arrives.
            partition.forceWake();
            partition.onClose(0, false);
            // The "[12:-]" part ties the count to this partition's index, so log entries from
            // partitions of other tests are not counted.
            long starts = ShadowLog.getLogsForTag("SPXWaterfall").stream()
                    .filter(item -> item.msg.endsWith("[12:-]:start thread")).count();
            // Two starts: the first load and the one started by forceWake.
            assertEquals(2, starts);
            partition.stop();
        } finally {
            SphinxAdsBase.getInstance().setDebugEnabled(false, null, null);
        }
    }

    /** Time-outs are long: layers here end by the SDK's answer. */
    private static Partition partition(int index, int consecutiveFail, int sleepTime, double coefficient, String... placementIds) {
        Partition partition = new Partition("REWARDED_VIDEO", index, index, false, consecutiveFail, sleepTime, coefficient);
        for (int layer = 0; layer < placementIds.length; layer++) {
            Layer.Info info = new Layer.Info();
            info.partitionIndex = index;
            info.layerIndex = layer;
            info.adapter = "applovin";
            info.type = "REWARDED_VIDEO";
            info.placementId = placementIds[layer];
            info.timeout1 = 60000;
            info.timeout2 = 60000;
            info.consecutiveFail = 100;
            info.cumulativeFail = 100;
            partition.addLayer(info);
        }
        partition.setThreadPool(Executors.newSingleThreadExecutor());
        return partition;
    }

    private static Config.AdConfig config(int partitionNumber, String placementId, double cpm) {
        // AdConfig is an inner, non-static class, so it needs an enclosing Config instance; the
        // singleton supplies it.
        Config.AdConfig config = Config.getInstance().new AdConfig();
        config.networkId = "applovin";
        config.type = "INTERSTITIAL";
        config.placementId = placementId;
        config.partitionNumber = partitionNumber;
        config.timeout1 = 60000;
        config.timeout2 = 60000;
        config.consecutiveFail = 100;
        config.cumulativeFail = 100;
        config.cpm = cpm;
        return config;
    }

    /** Each logged sleep plus the time already spent loading: the sleep the partition was given in all. */
    private static List<Double> sleeps() {
        // Example: "start sleep:47.0 deltaTime:3" adds up to 50.0, the first expected total. find
        // is used rather than matches because the message has a prefix before "start sleep". The
        // sleep part may hold a decimal and deltaTime may be negative.
        Pattern sleep = Pattern.compile("start sleep:(\\S+) deltaTime:(-?\\d+)");
        List<Double> sleeps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SPXWaterfall")) {
            Matcher matcher = sleep.matcher(item.msg);
            if (matcher.find()) {
                sleeps.add(Double.parseDouble(matcher.group(1)) + Long.parseLong(matcher.group(2)));
            }
        }
        return sleeps;
    }

    private static void await(BooleanSupplier condition) {
        // A 20 s limit; past it the assertion fails the test instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The main looper only runs posted tasks, such as the stub SDK callbacks, when it is
            // idled here; without this step callbacks never arrive and the condition never turns
            // true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the executor threads time to run between checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
