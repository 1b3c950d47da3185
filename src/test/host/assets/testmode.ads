{
 "address": "http://127.0.0.1:18767",
 "offline": {
  "global": {
   "force_updata": 0,
   "min_ver": "1.0.0",
   "max_ver": "2.0.0",
   "close_timer_hour": 0,
   "img_replenish_video": 0,
   "block_wakeup_enable": 1,
   "failure_times": 3,
   "polling_num": 1000,
   "sleep_factor": 1.0,
   "custom_parameter_1": "",
   "custom_parameter_2": "",
   "custom_parameter_3": "",
   "custom_parameter_4": ""
  },
  "cfgs": {
   "video": [
    {
     "ad_network_id": "applovin",
     "ad_type": "1",
     "ad_placement_id": "nofill-7",
     "region_num": "1",
     "ad_weight": 1,
     "max_failure": 3,
     "sleep_time": 1000,
     "max_failure_sum": 100,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "Vungle",
     "ad_type": "1",
     "ad_placement_id": "test-video",
     "region_num": "1",
     "ad_weight": 2,
     "max_failure": 3,
     "sleep_time": 1000,
     "max_failure_sum": 100,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    }
   ],
   "image": []
  }
 }
}
