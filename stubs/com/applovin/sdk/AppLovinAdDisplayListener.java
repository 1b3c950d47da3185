// Stand-in for the AppLovin SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
