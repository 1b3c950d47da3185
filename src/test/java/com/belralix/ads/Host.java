/*
 * Records listener callbacks in synchronized lists and an initialization counter, which tests read
 * while the library's threads write them. await drives the main looper itself, so callbacks posted
 * there run while a test waits. activity builds and starts a fresh HostActivity to pass to the
 * library.
 */
package com.belralix.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host app's side of a test: its activity, its listener, and waiting as the app's main loop. */
class Host implements SphinxAdsListener {
    /**
     * Synchronized lists because callbacks may come from any thread; readers copy sublists while
     * holding the list's lock.
     */
    final List<String> rewarded = Collections.synchronizedList(new ArrayList<>());
    final List<String> closed = Collections.synchronizedList(new ArrayList<>());
    /**
     * A counter rather than a flag, so a second initialization is noticed by tests that wait for
     * exactly 1.
     */
    volatile int initialized;

    static HostActivity activity() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after the time given. */
    static void await(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition already met returns
            // even after the time has run out; the failure message names what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short sleep between idles gives the library's background threads time to
                // progress.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void onSdkInitialized() {
        initialized++;
    }

    @Override
    public void onRewarded(String displayId, String adapter, String adType, String placementId) {
        rewarded.add(adapter);
    }

    @Override
    public void onClosed(String displayId, String adapter, String adType, String placementId, boolean fixed) {
        // Stored as adapter:adType:fixed, the form the tests compare against.
        closed.add(adapter + ":" + adType + ":" + fixed);
    }
}
