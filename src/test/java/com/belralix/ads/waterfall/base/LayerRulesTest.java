/*
 * Drives one waterfall Layer directly, calling run() repeatedly as its partition would. idle()
 * runs the main looper so the SDK's pending load answers. Each layer is built from a Layer.Info
 * holding the timeouts and fail limits under test, and each test uses its own partition index so
 * the SDK keys do not collide. loading() asks the SDK whether that network, type, partition and
 * layer is loading, which shows whether a run started a load.
 */
package com.belralix.ads.waterfall.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belralix.ads.HostActivity;
import com.belralix.ads.base.AdapterBuilder;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.listener.BuilderListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A layer's rules as its partition polls run(): true polls the same layer again, false moves on. The SDK
 * (AppLovin stand-in) answers a load only when the test runs the main looper, so a load stays pending
 * until then.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerRulesTest {

    @Before
    public void startSdk() {
        // The SDK is built only once and reused by later tests.
        if (AdapterBuilder.isInitialized()) return;
        SphinxAdsBase.getInstance().createAdapter(Robolectric.buildActivity(HostActivity.class).setup().get(), "facade")
                .addAdapter("applovin")
                .setBuilderListener(new BuilderListener() {
                    public void onSuccess() {}
                    public void onFailure(String message) {}
                })
                .build();
        idle();
        assertTrue(AdapterBuilder.isInitialized());
    }

    @Test
    public void timeout1MovesOnTimeout2FailsAndALateFillStillCounts() {
        // Partition 1, timeout1 0 and timeout2 60000 s. The fail limits of 100 keep failures from
        // ever deciding.
        Layer late = layer(1, "al-late", 0, 60000, 100, 100, 0);
        assertFalse("timeout1: the partition moves to the next layer", late.run());
        // The second run is still within timeout2, so it returns false without failing or
        // reloading, and the first load stays pending.
        assertFalse("before timeout2 the layer neither fails nor reloads", late.run());
        assertTrue(loading(late));
        // The looper answers the load only now, after the partition has already moved on.
        idle();
        assertTrue("the load that finishes after timeout1 still counts", late.checkFinish());
        assertTrue(late.isReady());

        // With timeout2 also 0, the first run starts the load and moves on. The second run finds
        // timeout2 passed, fails the load and starts another, so it returns true.
        Layer dead = layer(2, "al-dead", 0, 0, 100, 100, 0);
        assertFalse(dead.run());
        assertTrue("timeout2: the load fails and the layer loads again", dead.run());
    }

    @Test
    public void consecutiveFailsSleepAndCumulativeFailsClose() {
        // Consecutive limit 2, cumulative limit 3 and a 60000 sleep. Both timeouts are 60000, so
        // only the SDK's no-fill ends each load.
        Layer layer = layer(3, "nofill-x", 60000, 60000, 2, 3, 60000);
        fail(layer);
        assertTrue("one failure: the layer loads again on the next pass", loadsAgain(layer));
        fail(layer);
        assertFalse("two in a row: it sleeps", loadsAgain(layer));
        // Zeroing the sleep time lets the next pass treat the sleep as over without waiting.
        layer.getInfo().sleepTime = 0;
        assertTrue("its sleep over, it loads again", loadsAgain(layer));
        fail(layer);
        // The third failure overall reaches the cumulative limit of 3, after which no run loads
        // this layer again.
        assertFalse("three in all: closed for good", loadsAgain(layer));
    }

    /** One pass of the partition: the layer loads, the SDK reports no fill, the partition moves on. */
    private static void fail(Layer layer) {
        // The first run starts the load and keeps polling this layer. After the looper delivers
        // the no-fill, the next run returns false and moves on.
        assertTrue(layer.run());
        idle();
        assertFalse(layer.run());
    }

    /** What the partition does after a full pass: failed layers wait again, then the layer is run. */
    private static boolean loadsAgain(Layer layer) {
        // The waiting step comes before the run, in the same order the partition uses after a full
        // pass.
        layer.fail2Wait();
        layer.run();
        return loading(layer);
    }

    private static boolean loading(Layer layer) {
        Layer.Info info = layer.getInfo();
        return SphinxAdsBase.getInstance().isLoading(info.adapter, info.type, info.partitionIndex, info.layerIndex);
    }

    private static Layer layer(int partition, String placementId, int timeout1, int timeout2,
                               int consecutiveFail, int cumulativeFail, int sleepTime) {
        Layer.Info info = new Layer.Info();
        info.partitionIndex = partition;
        info.adapter = "applovin";
        info.type = "REWARDED_VIDEO";
        info.placementId = placementId;
        info.timeout1 = timeout1;
        info.timeout2 = timeout2;
        info.consecutiveFail = consecutiveFail;
        info.cumulativeFail = cumulativeFail;
        info.sleepTime = sleepTime;
        return new Layer(info);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
