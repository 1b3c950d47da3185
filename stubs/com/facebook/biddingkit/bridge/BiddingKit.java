// Stand-in for the Facebook Bidding Kit (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.biddingkit.bridge;

import android.content.Context;

/**
 * Nothing needs setting up for the stand-in bidders, so both calls only accept their arguments.
 */
public class BiddingKit {
    public static void init(Context context) {
    }

    public static void setDebugBuild(boolean debugBuild) {
    }
}
