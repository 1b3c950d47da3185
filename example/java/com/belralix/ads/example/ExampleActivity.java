/*
 * Registers itself as the SphinxAds listener and then starts waterfall mode in onCreate, so the
 * listener is in place before any callback can arrive. Each callback prints to standard output,
 * and onSdkInitialized also sets a flag that a runner can poll. printSettings reads the remote
 * custom parameters and the rewarded ready info from the same singleton that was started here.
 */
package com.belralix.ads.example;

import android.app.Activity;
import android.os.Bundle;

import com.belralix.ads.SphinxAds;
import com.belralix.ads.SphinxAdsListener;

/**
 * The host app's part: starts the library in waterfall mode and prints each listener callback.
 */
public class ExampleActivity extends Activity implements SphinxAdsListener {
    /**
     * Set by onSdkInitialized and polled by a runner; volatile so the runner sees the write
     * without extra locking.
     */
    volatile boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before startWaterfallMode, so no callback raised by the start can find the listener
        // missing.
        SphinxAds.getInstance().setListener(this);
        // appId "example" reads the asset example.ads; the secret and client version follow.
        SphinxAds.getInstance().startWaterfallMode(this, "example", "example-secret", "1.0", true);
    }

    void printSettings() {
        SphinxAds ads = SphinxAds.getInstance();
        // A parameter that was never set prints as "null", because it is joined by string
        // concatenation.
        System.out.println("custom parameters: " + ads.getCustomParameter1() + ", " + ads.getCustomParameter2()
                + ", " + ads.getCustomParameter3() + ", " + ads.getCustomParameter4());
        System.out.println("rewarded video ready info: " + ads.getRewardedVideoReadyInfo());
    }

    @Override
    public void onSdkInitialized() {
        initialized = true;
        System.out.println("onSdkInitialized");
    }

    @Override
    public void onRewarded(String displayId, String adapter, String adType, String placementId) {
        System.out.println("onRewarded: " + adapter + " " + adType + " " + placementId);
    }

    @Override
    public void onClosed(String displayId, String adapter, String adType, String placementId, boolean fixed) {
        System.out.println("onClosed: " + adapter + " " + adType + " " + placementId);
    }
}
