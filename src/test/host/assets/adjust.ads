{
 "address": "http://127.0.0.1:18768",
 "id": {
  "applovin.sdk.key": "al-key",
  "sphinx.ads.sdk.key.adjust": "adjust-app",
  "sphinx.adjust.event.user_active": "ev-user_active",
  "sphinx.adjust.event.user_alive": "ev-user_alive",
  "sphinx.adjust.event.offline_mode": "ev-offline_mode",
  "sphinx.adjust.event.network_retry": "ev-network_retry",
  "sphinx.adjust.event.ad_fill": "ev-ad_fill",
  "sphinx.adjust.event.ad_check_ready": "ev-ad_check_ready"
 },
 "offline": {
  "global": {
   "force_updata": 0,
   "min_ver": "1.0.0",
   "max_ver": "2.0.0",
   "close_timer_hour": 0,
   "img_replenish_video": 0,
   "block_wakeup_enable": 1,
   "failure_times": 1,
   "polling_num": 1000,
   "sleep_factor": 1.0,
   "custom_parameter_1": "",
   "custom_parameter_2": "",
   "custom_parameter_3": "",
   "custom_parameter_4": "fillfalse=on&blockallfail=on&checkready=off"
  },
  "cfgs": {
   "video": [
    {
     "ad_network_id": "applovin",
     "ad_type": "1",
     "ad_placement_id": "nofill-adjust",
     "region_num": "1",
     "ad_weight": 1,
     "max_failure": 100,
     "sleep_time": 1000,
     "max_failure_sum": 1000,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    }
   ],
   "image": []
  }
 }
}
