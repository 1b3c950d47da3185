// Stand-in for the AppLovin SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.applovin.sdk;

public class AppLovinAd {
    AppLovinAd() {
    }
}
