// Stand-in for the Adjust SDK (an attribution service, not rebuilt here), written from this
// project's callers: it starts, keeps and logs what is tracked, and attributes the install.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    /** Every event tracked since start, oldest first; events arrive from several threads. */
    public static final List<AdjustEvent> tracked = Collections.synchronizedList(new ArrayList<>());
    private static AdjustConfig sConfig;
    private static String sAdid;
    private static AdjustAttribution sAttribution;

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
        // The real SDK gives null until its servers assign the adid; this stub makes one at once.
        sAdid = UUID.randomUUID().toString().replace("-", "");
        // No ad click is known here, so the install is organic.
        sAttribution = new AdjustAttribution("Organic");
        Log.d(TAG, "start token:" + config.appToken + " environment:" + config.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        if (sConfig == null) {
            Log.d(TAG, "not started, event dropped:" + event.eventToken);
            return;
        }
        tracked.add(event);
        Log.d(TAG, "track " + event.eventToken + " " + event.callbackParameters);
    }

    public static String getAdid() {
        return sAdid;
    }

    public static AdjustAttribution getAttribution() {
        return sAttribution;
    }
}
