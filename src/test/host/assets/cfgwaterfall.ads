{
 "address": "http://127.0.0.1:18741",
 "id": {
  "applovin.sdk.key": "al-key",
  "sphinx.ads.sdk.key.facebook": "fb-app",
  "sphinx.ads.sdk.key.ironsource": "is-key",
  "sphinx.ads.sdk.key.unity": "unity-game",
  "sphinx.ads.sdk.key.vungle": "vungle-app",
  "sphinx.ads.sdk.key.tapjoy": "tj-key",
  "sphinx.ads.sdk.key.adjust": "adjust-app",
  "sphinx.ads.sdk.key.pangle": "pangle-app",
  "sphinx.adjust.event.user_active": "ev-user_active",
  "sphinx.adjust.event.user_alive": "ev-user_alive",
  "sphinx.adjust.event.offline_mode": "ev-offline_mode",
  "sphinx.adjust.event.network_retry": "ev-network_retry",
  "sphinx.adjust.event.ad_fill": "ev-ad_fill",
  "sphinx.adjust.event.ad_request": "ev-ad_request",
  "sphinx.adjust.event.ad_display": "ev-ad_display",
  "sphinx.adjust.event.ad_display_finish": "ev-ad_display_finish",
  "sphinx.adjust.event.ad_timeout": "ev-ad_timeout",
  "sphinx.adjust.event.ad_timeout_2nd": "ev-ad_timeout_2nd",
  "sphinx.adjust.event.fb_nofill_analysis": "ev-fb_nofill_analysis",
  "sphinx.adjust.event.fb_load_counter": "ev-fb_load_counter",
  "sphinx.adjust.event.request_no_display": "ev-request_no_display",
  "sphinx.adjust.event.video_to_image": "ev-video_to_image",
  "sphinx.adjust.event.rtb_event": "ev-rtb_event",
  "sphinx.adjust.event.fix_display": "ev-fix_display",
  "sphinx.adjust.event.ad_check_ready": "ev-ad_check_ready"
 },
 "offline": {
  "global": {
   "force_updata": 1,
   "min_ver": "1.0",
   "max_ver": "1.5",
   "close_timer_hour": 1,
   "img_replenish_video": 1,
   "block_wakeup_enable": 1,
   "failure_times": 3,
   "polling_num": 1000,
   "sleep_factor": 1.0,
   "custom_parameter_1": "offline-1",
   "custom_parameter_2": "offline-2",
   "custom_parameter_3": "us=0.25&kr=0.05",
   "custom_parameter_4": "fillfalse=on&checkready=on"
  },
  "cfgs": {
   "video": [
    {
     "ad_network_id": "applovin",
     "ad_type": "1",
     "ad_placement_id": "offline-applovin-video",
     "region_num": "1",
     "ad_weight": 1,
     "max_failure": 3,
     "sleep_time": 1000,
     "max_failure_sum": 100,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    }
   ],
   "image": [
    {
     "ad_network_id": "facebook",
     "ad_type": "2",
     "ad_placement_id": "offline-facebook-image",
     "region_num": "1",
     "ad_weight": 1,
     "max_failure": 3,
     "sleep_time": 1000,
     "max_failure_sum": 100,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    }
   ]
  }
 }
}
