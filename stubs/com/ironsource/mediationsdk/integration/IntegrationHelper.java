// Stand-in for the IronSource SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    private static final String TAG = "IntegrationHelper";

    // Only writes to the log, as the caller expects of an integration check.
    public static void validateIntegration(Activity activity) {
        // Checks nothing, unlike IronSource's, which verifies the app's adapters and setup.
        Log.i(TAG, "validateIntegration: stand-in SDK, nothing to check");
    }
}
