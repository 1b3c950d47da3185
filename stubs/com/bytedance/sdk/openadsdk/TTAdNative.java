// Stand-in for the Pangle SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    private static final String NO_FILL_PREFIX = "nofill";
    private static final int NO_FILL_CODE = 20001;
    private static final int EMPTY_CODE_ID_CODE = 40000;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    TTAdNative() {
    }

    /**
     * Unlike the real SDK, which requests ads from its servers, fill here follows the code id
     * alone: an empty id fails, a "nofill" prefix fails, and any other id loads and then reports
     * cached.
     */
    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        final String codeId = adSlot.mCodeId;
        Handler handler = new Handler(Looper.getMainLooper());
        if (codeId == null || codeId.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(EMPTY_CODE_ID_CODE, "code id is empty");
                }
            });
            return;
        }
        if (codeId.startsWith(NO_FILL_PREFIX)) {
            final int code = noFillCode(codeId);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(code, "no fill for " + codeId);
                }
            });
            return;
        }
        final TTRewardVideoAd ad = new TTRewardVideoAd();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(ad);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoCached();
            }
        });
    }

    // "nofill-1001" gives 1001; anything else after the prefix gives NO_FILL_CODE.
    private static int noFillCode(String codeId) {
        String rest = codeId.substring(NO_FILL_PREFIX.length());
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
