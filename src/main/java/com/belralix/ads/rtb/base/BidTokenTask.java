/*
 * Fetches Facebook, AppLovin and Tapjoy bid tokens off the main thread and packs them into a
 * Token. It then passes them to the callback on the main thread in the order AppLovin, Facebook,
 * Tapjoy.
 */
package com.belralix.ads.rtb.base;

import android.content.Context;
import android.os.AsyncTask;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.BidderTokenProvider;
import com.tapjoy.Tapjoy;

public class BidTokenTask extends AsyncTask<Void, Void, BidTokenTask.Token> {
    private BidTokenCallback mBidTokenCallback;
    private Context mContext;

    public BidTokenTask(Context context, BidTokenCallback callback) {
        // Keeps the application context so the running task does not hold an activity alive.
        mContext = context.getApplicationContext();
        mBidTokenCallback = callback;
    }

    @Override
    protected Token doInBackground(Void... unused) {
        String facebookToken = BidderTokenProvider.getBidderToken(mContext);
        String applovinToken = AppLovinSdk.getInstance(mContext).getAdService().getBidToken();
        String tapjoyToken = Tapjoy.getUserToken();

        return new Token(applovinToken, facebookToken, tapjoyToken);
    }

    @Override
    protected void onPostExecute(Token result) {
        // The argument order must match the callback's applovin, facebook, tapjoy parameters;
        // swapping them would send tokens to the wrong network.
        mBidTokenCallback.onBidTokenReady(result.mApplovinBidToken,
                result.mFacebookBidToken, result.mTapjoyBidToken);
    }

    public static class Token {
        private String mApplovinBidToken;
        private String mFacebookBidToken;
        private String mTapjoyBidToken;

        public Token(String applovin, String facebook, String tapjoy) {
            mApplovinBidToken = applovin;
            mFacebookBidToken = facebook;
            mTapjoyBidToken = tapjoy;
        }
    }
}
