// Stand-in for the Tapjoy SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class TJPlacement {
    private static final String NO_FILL_PREFIX = "nofill";
    private static final int NO_FILL_CODE = 204;
    private static final int EMPTY_NAME_CODE = -1;

    private final String mName;
    private final TJPlacementListener mListener;
    private String mMediationName;
    private String mAdapterVersion;
    private HashMap<String, String> mAuctionData;
    private boolean mContentAvailable;
    private boolean mContentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        mName = name;
        mListener = listener;
    }

    public void setMediationName(String mediationName) {
        mMediationName = mediationName;
    }

    public void setAdapterVersion(String adapterVersion) {
        mAdapterVersion = adapterVersion;
    }

    public void setAuctionData(HashMap<String, String> auctionData) {
        mAuctionData = auctionData;
    }

    public boolean isContentAvailable() {
        return mContentAvailable;
    }

    public boolean isContentReady() {
        return mContentReady;
    }

    // The placement name decides the fill.
    public void requestContent() {
        // No network request is made, unlike Tapjoy's placement. The outcome is posted to the main
        // looper, and a fill becomes two posts in order: onRequestSuccess, then onContentReady.
        final TJPlacement placement = this;
        Handler handler = new Handler(Looper.getMainLooper());
        if (mName == null || mName.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onRequestFailure(placement, new TJError(EMPTY_NAME_CODE, "placement name is empty"));
                }
            });
            return;
        }
        if (mName.startsWith(NO_FILL_PREFIX)) {
            final int code = noFillCode(mName);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onRequestFailure(placement, new TJError(code, "no fill for " + mName));
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                mContentAvailable = true;
                mListener.onRequestSuccess(placement);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                mContentReady = true;
                mListener.onContentReady(placement);
            }
        });
    }

    // A completed show adds to the currency balance before the content is dismissed.
    public void showContent() {
        // Nothing is displayed, unlike Tapjoy, which opens its content activity. A call made
        // before onContentReady is silently dropped, and show and dismiss are posted back to back.
        if (!mContentReady) {
            return;
        }
        mContentReady = false;
        mContentAvailable = false;
        final TJPlacement placement = this;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onContentShow(placement);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                Tapjoy.addToBalance();
                mListener.onContentDismiss(placement);
            }
        });
    }

    // "nofill-1001" gives 1001; anything else after the prefix gives NO_FILL_CODE.
    private static int noFillCode(String name) {
        String rest = name.substring(NO_FILL_PREFIX.length());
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
