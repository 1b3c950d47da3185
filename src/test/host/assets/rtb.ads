{
 "id": {
  "applovin.sdk.key": "al-key",
  "sphinx.ads.sdk.key.facebook": "fb-app",
  "sphinx.ads.sdk.key.tapjoy": "tj-key",
  "sphinx.ads.sdk.key.adjust": "adjust-app",
  "sphinx.adjust.event.rtb_event": "ev-rtb_event"
 }
}
