/*
 * Checks how Config takes up the global block of a config on a device whose country is "kr".
 * parse() builds an offline v3 JSON carrying two custom parameters, passes it to the Config
 * singleton's initV3, and requires the parse callback to have run. Custom parameter 4 switches
 * Adjust reports and sets RTB timings, while custom parameter 3 maps countries to a guaranteed
 * price chosen by the device's country. Every test first loads the "facade" asset's app config and
 * starts Adjust, because reports are checked as tracked Adjust events.
 */
package com.belralix.ads.waterfall.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belralix.ads.HostActivity;
import com.belralix.ads.base.BaseConfig;
import com.belralix.ads.base.SAdjust;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How a config is taken up and its custom parameters read, on a device in Korea ("kr"). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class ConfigRulesTest {
    /**
     * A field initializer, so JUnit's new instance for each test method also builds a new
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    @Before
    public void loadAppConfig() {
        // As the SDK's start does before any config: the asset's event tokens, and Adjust started.
        BaseConfig.loadConfig(activity, "facade");
        SAdjust.getInstance().init(activity, false);
    }

    @Test
    public void customParameter4SwitchesReportsAndSetsRtbTimings() throws Exception {
        // Keys and values in any case; a pair with no value is skipped; unnamed settings keep their default.
        com.belralix.ads.waterfall.base.Config config =
                parse("FillFalse=ON&timeout=off&checkready=on&blockallfail&rtbsleeptime=60000&rtbfailcount=5&rtbiscents=off", "");
        // The numeric settings are taken as given, and "rtbiscents=off" reads as false despite the
        // lower-case value.
        assertEquals(60000, config.getRTBSleepTime());
        assertEquals(5, config.getRTBConsecutiveFailCount());
        assertFalse(config.getRTBIsCents());
        // 15000 is the default that the RTB load timeout keeps, because the string does not name
        // it.
        assertEquals(15000, config.getRTBLoadTimeout());

        int before = Adjust.tracked.size();
        SAdjust adjust = SAdjust.getInstance();
        // Of these four reports, only ad_fill (with fill false, which FillFalse=ON enables) and
        // check_ready are sent. The timeout report is switched off, and "blockallfail", having no
        // value, was skipped, so block_all_fail keeps a default that does not send it.
        adjust.adFill("REWARDED_VIDEO", "applovin", "p", false, 0);
        adjust.adTimeout("REWARDED_VIDEO", "applovin", "p", true);
        adjust.adCheckReady("REWARDED_VIDEO", "applovin", "p", false);
        adjust.blockAllFail("REWARDED_VIDEO", 1, 1);
        List<String> sent = new ArrayList<>();
        for (AdjustEvent event : Adjust.tracked.subList(before, Adjust.tracked.size())) {
            sent.add(event.eventToken);
        }
        assertEquals(Arrays.asList("ev-ad_fill", "ev-ad_check_ready"), sent);
    }

    @Test
    public void customParameter3GivesTheCountrysGuaranteedPrice() throws Exception {
        // The country key "KR" matches the device's "kr" despite its case, which gives 0.05 rather
        // than the US price of 0.25.
        assertEquals(0.05, parse("rtbguaranteedprice=on", "us=0.25&KR=0.05").getRTBGuaranteedPrice(), 1e-9);
        // With the switch off, the price is -1 whatever the country list holds.
        assertEquals(-1, parse("rtbguaranteedprice=off", "us=0.25&kr=0.05").getRTBGuaranteedPrice(), 1e-9);
    }

    @Test
    public void aConfigMissingAFieldIsNotTakenUp() throws Exception {
        JSONObject v3 = json("", "");
        // A v3 config without the "image" array.
        v3.getJSONObject("cfgs").remove("image");
        // The version block marks this config as v4, whose layout needs both RTB arrays.
        JSONObject v4 = json("", "").put("version", new JSONObject().put("data_version", "v4").put("ab_test_group_id", "a"));
        v4.getJSONObject("cfgs").put("video_rtb", new org.json.JSONArray()); // and no img_rtb
        boolean[] parsed = {false};
        com.belralix.ads.waterfall.base.Config config = com.belralix.ads.waterfall.base.Config.getInstance();
        config.initV3(activity, "app", "secret", v3.toString(), true, () -> parsed[0] = true);
        config.initV4(activity, "app", "secret", v4.toString(), true, () -> parsed[0] = true);
        // The flag stays false only if neither initV3 nor initV4 called back, meaning both configs
        // were rejected.
        assertFalse(parsed[0]);
    }

    /** Parses an offline config carrying the two custom parameters, as the SDK does without its server. */
    private com.belralix.ads.waterfall.base.Config parse(String customParameter4, String customParameter3) throws Exception {
        boolean[] parsed = {false};
        com.belralix.ads.waterfall.base.Config config = com.belralix.ads.waterfall.base.Config.getInstance();
        config.initV3(activity, "app", "secret", json(customParameter4, customParameter3).toString(), true, () -> parsed[0] = true);
        // This assertion requires initV3 to call back before returning, as it does for a complete
        // config.
        assertTrue(parsed[0]);
        return config;
    }

    private static JSONObject json(String customParameter4, String customParameter3) throws Exception {
        // A complete global block with neutral values, in which only the two custom parameters
        // vary between tests.
        JSONObject global = new JSONObject()
                .put("force_updata", 0).put("min_ver", "1.0.0").put("max_ver", "1.0.0").put("close_timer_hour", 0)
                .put("img_replenish_video", 0).put("block_wakeup_enable", 0).put("failure_times", 3)
                .put("polling_num", 1000).put("sleep_factor", 1.0)
                .put("custom_parameter_1", "").put("custom_parameter_2", "")
                .put("custom_parameter_3", customParameter3).put("custom_parameter_4", customParameter4);
        return new JSONObject().put("global", global)
                .put("cfgs", new JSONObject().put("video", new org.json.JSONArray()).put("image", new org.json.JSONArray()));
    }
}
