// Stand-in for Facebook Audience Network (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads by the fill rule on the bid payload when one is given, else on the placement id. A show
 * reports displayed, impression and dismissed in turn.
 */
public class InterstitialAd implements Ad {
    private final String mPlacementId;
    private InterstitialAdListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    /**
     * The context is dropped in this stub; only the placement id is kept.
     */
    public InterstitialAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public InterstitialLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        mListener = config.mListener;
        mLoaded = false;
        final InterstitialAdListener listener = mListener;
        final String id = config.mBid != null ? config.mBid : mPlacementId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                AdError error = AdError.forLoad(id);
                if (error != null) {
                    listener.onError(InterstitialAd.this, error);
                } else {
                    mLoaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    /**
     * Opens no ad screen in this stub, unlike Audience Network; it only posts the callbacks, and a
     * call with nothing loaded returns with no callback at all.
     */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        final InterstitialAdListener listener = mListener;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDisplayed(InterstitialAd.this);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoggingImpression(InterstitialAd.this);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }

    /**
     * Only sets flags in this stub; a load already posted then reports nothing.
     */
    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener mListener;
        private final String mBid;

        private InterstitialLoadAdConfig(InterstitialAdListener listener, String bid) {
            mListener = listener;
            mBid = bid;
        }
    }

    public static class InterstitialLoadConfigBuilder {
        private InterstitialAdListener mListener;
        private String mBid;

        private InterstitialLoadConfigBuilder() {
        }

        public InterstitialLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            mListener = listener;
            return this;
        }

        public InterstitialLoadConfigBuilder withBid(String bid) {
            mBid = bid;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(mListener, mBid);
        }
    }
}
