// Stand-in for the AppLovin SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.applovin.sdk;

import java.util.List;

/**
 * Only stored here; the real SDK acts on them.
 */
public class AppLovinSdkSettings {
    private List<String> mTestDeviceAdvertisingIds;
    private boolean mVerboseLogging;

    AppLovinSdkSettings() {
    }

    public void setTestDeviceAdvertisingIds(List<String> advertisingIds) {
        mTestDeviceAdvertisingIds = advertisingIds;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        mVerboseLogging = verboseLogging;
    }
}
