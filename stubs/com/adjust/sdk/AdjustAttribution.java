// Stand-in for the Adjust SDK (an attribution service, not rebuilt here), written from this
// project's callers.
package com.adjust.sdk;

public class AdjustAttribution {
    public final String network;

    AdjustAttribution(String network) {
        this.network = network;
    }
}
