package com.belralix.ads.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belralix.ads.HostActivity;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unit keys: each waterfall layer (network, ad type, partition, layer) has its own SDK controller and
 * its events come back with that partition and layer; an RTB unit is one per network and ad type.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterManagerRulesTest {

    @Test
    public void eachUnitKeyHasItsOwnControllerAndEventsReturnToIt() {
        List<String> events = new ArrayList<>();
        SphinxAdsBase.getInstance().createAdapter(Robolectric.buildActivity(HostActivity.class).setup().get(), "facade")
                .addAdapter("applovin")
                .setBuilderListener(new BuilderListener() {
                    public void onSuccess() {}
                    public void onFailure(String message) {}
                })
                .setManagerListener((ManagerListener) Proxy.newProxyInstance(ManagerListener.class.getClassLoader(),
                        new Class<?>[] {ManagerListener.class}, (proxy, method, args) -> {
                            events.add(method.getName() + Arrays.toString(args));
                            return null;
                        }))
                .build();
        idle();

        AdapterManager.load("applovin", "REWARDED_VIDEO", 2, 1, "al-a");
        AdapterManager.load("applovin", "REWARDED_VIDEO", 1, 2, "nofill-b");
        AdapterManager.load("applovin", "INTERSTITIAL", "al-bid", "bid-token");
        idle();

        assertTrue(AdapterManager.isReady("applovin", "REWARDED_VIDEO", 2, 1));
        assertTrue(AdapterManager.isFailed("applovin", "REWARDED_VIDEO", 1, 2));
        assertFalse(AdapterManager.isReady("applovin", "INTERSTITIAL", 2, 1));
        assertTrue("any bid of the pair", AdapterManager.isReady("applovin", "INTERSTITIAL", "other", "bid"));
        assertEquals(Arrays.asList(
                "onLoaded[applovin, REWARDED_VIDEO, al-a, 2, 1]",
                "onLoadFailed[applovin, REWARDED_VIDEO, nofill-b, 1, 2]",
                "onLoaded[applovin, INTERSTITIAL, al-bid]"), events);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
