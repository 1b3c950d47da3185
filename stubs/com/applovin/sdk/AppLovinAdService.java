// Stand-in for the AppLovin SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    private static final String NO_FILL_PREFIX = "nofill";
    private static final int NO_FILL_CODE = 204;
    private static final int EMPTY_ID_CODE = -1;
    private static final String BID_TOKEN = "applovin-bid-token";

    AppLovinAdService() {
    }

    /**
     * A fixed token here; the real SDK generates one.
     */
    public String getBidToken() {
        return BID_TOKEN;
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        load(zoneId, listener);
    }

    // The token stands for the zone: the same fill rule is applied to it.
    public void loadNextAdForAdToken(String adToken, AppLovinAdLoadListener listener) {
        load(adToken, listener);
    }

    /**
     * Unlike the real SDK, which asks its servers, fill here follows the id alone: an empty id
     * fails, a "nofill" prefix fails, any other id fills.
     */
    private void load(String id, final AppLovinAdLoadListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (id == null || id.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.failedToReceiveAd(EMPTY_ID_CODE);
                }
            });
            return;
        }
        if (id.startsWith(NO_FILL_PREFIX)) {
            final int code = noFillCode(id);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.failedToReceiveAd(code);
                }
            });
            return;
        }
        final AppLovinAd ad = new AppLovinAd();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.adReceived(ad);
            }
        });
    }

    // "nofill-1001" gives 1001; anything else after the prefix gives NO_FILL_CODE.
    private static int noFillCode(String id) {
        String rest = id.substring(NO_FILL_PREFIX.length());
        if (rest.startsWith("-")) {
            try {
                return Integer.parseInt(rest.substring(1));
            } catch (NumberFormatException e) {
                return NO_FILL_CODE;
            }
        }
        return NO_FILL_CODE;
    }
}
