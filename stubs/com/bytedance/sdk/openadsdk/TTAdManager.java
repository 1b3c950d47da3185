// Stand-in for the Pangle SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    /**
     * Context is ignored here.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
