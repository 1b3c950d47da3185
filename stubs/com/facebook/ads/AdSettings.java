// Stand-in for Facebook Audience Network (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.ads;

import android.content.Context;

/**
 * Keeps the flags it is given so they can be read back; they change nothing else here.
 */
public class AdSettings {
    private static boolean sTestMode;
    private static boolean sSDKDebuggerOn;

    public static void setTestMode(boolean testMode) {
        sTestMode = testMode;
    }

    public static boolean isTestMode() {
        return sTestMode;
    }

    public static void turnOnSDKDebugger(Context context) {
        sSDKDebuggerOn = true;
    }

    public static boolean isSDKDebuggerOn() {
        return sSDKDebuggerOn;
    }
}
