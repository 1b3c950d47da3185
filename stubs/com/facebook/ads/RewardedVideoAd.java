// Stand-in for Facebook Audience Network (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads by the fill rule on the bid payload when one is given, else on the placement id. A show
 * reports impression, completed (the reward) and closed in turn.
 */
public class RewardedVideoAd implements Ad {
    private final String mPlacementId;
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    /**
     * The context is dropped in this stub; only the placement id is kept.
     */
    public RewardedVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public RewardedVideoLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        mListener = config.mListener;
        mLoaded = false;
        final RewardedVideoAdListener listener = mListener;
        final String id = config.mBid != null ? config.mBid : mPlacementId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                AdError error = AdError.forLoad(id);
                if (error != null) {
                    listener.onError(RewardedVideoAd.this, error);
                } else {
                    mLoaded = true;
                    listener.onAdLoaded(RewardedVideoAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    /**
     * Plays no video in this stub, unlike Audience Network; it only posts the callbacks, and a
     * call with nothing loaded returns with no callback at all.
     */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        final RewardedVideoAdListener listener = mListener;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoggingImpression(RewardedVideoAd.this);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoCompleted();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoClosed();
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

    public static class RewardedVideoLoadAdConfig {
        private final RewardedVideoAdListener mListener;
        private final String mBid;

        private RewardedVideoLoadAdConfig(RewardedVideoAdListener listener, String bid) {
            mListener = listener;
            mBid = bid;
        }
    }

    public static class RewardedVideoLoadConfigBuilder {
        private RewardedVideoAdListener mListener;
        private String mBid;

        private RewardedVideoLoadConfigBuilder() {
        }

        public RewardedVideoLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            mListener = listener;
            return this;
        }

        public RewardedVideoLoadConfigBuilder withBid(String bid) {
            mBid = bid;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(mListener, mBid);
        }
    }
}
