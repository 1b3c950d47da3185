/*
 * A singleton that turns ad-flow calls into Adjust events. Each public reporting method hands
 * track an event name, the ad type, adapter and placement, plus extra key/value pairs. track picks
 * a token, builds the callback parameters in a fixed order and tracks the event. Some reports are
 * dropped unless a switch set from outside turns them on. init reads mTestEnabled when it is
 * called, so setTest must come first for the test token to start Adjust. Values from setConfig,
 * setAccountUid and setServerUid are read at each track call, so a later change applies to later
 * events.
 */
package com.belralix.ads.base;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports the ad flow to Adjust. Each event goes out under the token that BaseConfig loads as
 * "sphinx.adjust.event.<name>", with the call's arguments as callback parameters; an event whose
 * token is absent is not sent. In test mode the test token starts Adjust, every event goes out
 * under the test event token and is also reported to the test server.
 */
public class SAdjust {
    private static final String TAG = "SPXBase Adjust";
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static SAdjust instance = null;

    private Activity mActivity;
    private String mClientVersion;
    private String mAbTestGroupId;
    private boolean mDebug;
    private String mAccountUid;
    private String mServerUid;

    /**
     * Set together by setTest. When enabled, they replace the configured tokens and add android_id
     * and gaid to every event.
     */
    private boolean mTestEnabled;
    private String mTestToken;
    private String mTestEventToken;
    private String mAndroidId;
    private String mGAID;

    // Switches from custom_parameter_4; off until the config turns them on.
    private boolean mSendFillFalse;
    private boolean mSendBlockAllFail;
    private boolean mSendTimeout;
    private boolean mSendFacebook;
    private boolean mSendCheckReady;

    private SAdjust() {}

    /**
     * Creates the instance on the first call, checking again inside the class lock before creating
     * it.
     */
    public static SAdjust getInstance() {
        if (instance == null) {
            synchronized (SAdjust.class) {
                if (instance == null) {
                    instance = new SAdjust();
                }
            }
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void init(Activity activity, boolean debug) {
        mActivity = activity;
        // In test mode the test token is used even when it is null; otherwise the key comes from
        // BaseConfig. A null token means Adjust is not started here.
        String token = mTestEnabled ? mTestToken : BaseConfig.getToken("sphinx.ads.sdk.key.adjust");
        if (token == null) {
            Log.d(TAG, "init: no adjust token");
            return;
        }
        // Debug selects Adjust's sandbox environment; otherwise production is used.
        Adjust.onCreate(new AdjustConfig(activity.getApplicationContext(), token,
                debug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION));
    }

    public void setConfig(String clientVersion, String abTestGroupId, boolean debug) {
        mClientVersion = clientVersion;
        mAbTestGroupId = abTestGroupId;
        mDebug = debug;
    }

    /**
     * enabled only chooses which tokens track and init use; the ids are sent only while it is
     * true.
     */
    public void setTest(boolean enabled, String token, String eventToken, String androidId, String gaid) {
        mTestEnabled = enabled;
        mTestToken = token;
        mTestEventToken = eventToken;
        mAndroidId = androidId;
        mGAID = gaid;
    }

    public void setAccountUid(String value) {
        mAccountUid = value;
    }

    public void setServerUid(String value) {
        mServerUid = value;
    }

    /**
     * Returns null while Adjust has no attribution yet.
     */
    public String getAdjustAttributionNetwork() {
        AdjustAttribution attribution = Adjust.getAttribution();
        return attribution == null ? null : attribution.network;
    }

    public void setSendFillFalse(boolean send) {
        mSendFillFalse = send;
    }

    public void setSendBlockAllFail(boolean send) {
        mSendBlockAllFail = send;
    }

    public void setSendTimeout(boolean send) {
        mSendTimeout = send;
    }

    public void setSendFacebook(boolean send) {
        mSendFacebook = send;
    }

    public void setSendCheckReady(boolean send) {
        mSendCheckReady = send;
    }

    public void userActive() {
        track("user_active", null, null, null);
    }

    public void userAlive() {
        track("user_alive", null, null, null);
    }

    public void offlineMode() {
        track("offline_mode", null, null, null);
    }

    public void networkRetry() {
        track("network_retry", null, null, null);
    }

    public void videoToImage() {
        track("video_to_image", null, null, null);
    }

    public void adRequest(String type, String displayId) {
        track("ad_request", type, null, null, "display_id", displayId);
    }

    public void requestNoDisplay(String type) {
        track("request_no_display", type, null, null);
    }

    /**
     * Dropped unless setSendCheckReady(true) has been called; ready is sent as the text "true" or
     * "false".
     */
    public void adCheckReady(String type, String adapter, String placementId, boolean ready) {
        if (!mSendCheckReady) return;
        track("ad_check_ready", type, adapter, placementId, "ready", "" + ready);
    }

    /**
     * Sent only with the block-all-fail switch on. Both counts are sent as decimal text, under
     * partition_number and consecutive_fail.
     */
    public void blockAllFail(String type, int number, int consecutiveFailCount) {
        if (!mSendBlockAllFail) return;
        track("block_all_fail", type, null, null,
                "partition_number", "" + number, "consecutive_fail", "" + consecutiveFailCount);
    }

    public void adDisplay(String type, String displayId, String adapter, String placementId) {
        track("ad_display", type, adapter, placementId, "display_id", displayId);
    }

    public void adDisplayFinish(String type, String displayId, String adapter, String placementId) {
        track("ad_display_finish", type, adapter, placementId, "display_id", displayId);
    }

    public void fixDisplay(String type, String displayId, String adapter, String placementId, boolean forceFix) {
        track("fix_display", type, adapter, placementId, "display_id", displayId, "force_fix", "" + forceFix);
    }

    /**
     * This method and adTimeout2nd are both gated by the same timeout switch, and differ only in
     * the event name.
     */
    public void adTimeout(String type, String adapter, String placementId, boolean timeout) {
        if (!mSendTimeout) return;
        track("ad_timeout", type, adapter, placementId, "timeout", "" + timeout);
    }

    public void adTimeout2nd(String type, String adapter, String placementId, boolean timeout) {
        if (!mSendTimeout) return;
        track("ad_timeout_2nd", type, adapter, placementId, "timeout", "" + timeout);
    }

    /**
     * A successful fill is always reported; a failed one only with the fill-false switch on. For
     * example, fill false with cpm 0 sends "fill"="false" and "cpm"="0.0", but only if
     * mSendFillFalse is set.
     */
    public void adFill(String type, String adapter, String placementId, boolean fill, double cpm) {
        if (!fill && !mSendFillFalse) return;
        track("ad_fill", type, adapter, placementId, "fill", "" + fill, "cpm", "" + cpm);
    }

    /**
     * Always reports a failure, under the same "ad_fill" event name as adFill. Layer failures and
     * failed fills therefore share one token, and the fill-false switch gates both.
     */
    public void layerFill(String type, String adapter, String placementId, int consecutiveFailCount,
                          int cumulativeFailCount, String subStatus) {
        if (!mSendFillFalse) return;
        track("ad_fill", type, adapter, placementId, "fill", "false",
                "consecutive_fail", "" + consecutiveFailCount,
                "cumulative_fail", "" + cumulativeFailCount, "sub_status", subStatus);
    }

    /**
     * This method and FBLoadCounter are both dropped unless setSendFacebook(true) has been called.
     */
    public void FBNofillAnalysis(String type, String adapter, String placementId, int partitionNumber,
                                 int layerNumber, boolean isBlock, String errorCode, String errorMessage,
                                 int consecutiveFailCount, int cumulativeFailCount) {
        if (!mSendFacebook) return;
        track("fb_nofill_analysis", type, adapter, placementId,
                "partition_number", "" + partitionNumber, "layer_number", "" + layerNumber,
                "is_block", "" + isBlock, "error_code", errorCode, "error_message", errorMessage,
                "consecutive_fail", "" + consecutiveFailCount,
                "cumulative_fail", "" + cumulativeFailCount);
    }

    public void FBLoadCounter(String type, String adapter, String placementId, int partitionNumber,
                              int layerNumber) {
        if (!mSendFacebook) return;
        track("fb_load_counter", type, adapter, placementId,
                "partition_number", "" + partitionNumber, "layer_number", "" + layerNumber);
    }

    /**
     * Not gated by any switch. The placement is always null, so no placement_id is sent.
     */
    public void rtbEvent(String type, String event, String adapter, String bid, String cpm,
                         String errorCode, String errorMessage) {
        track("rtb_event", type, adapter, null, "bid_event", event, "bid", bid, "cpm", cpm,
                "error_code", errorCode, "error_message", errorMessage);
    }

    /**
     * params are key, value pairs; a null value is left out.
     */
    private void track(String name, String type, String adapter, String placementId, String... params) {
        // Test mode sends every event under the one test event token. Otherwise each name has its
        // own token; for example, "user_alive" is looked up as "sphinx.adjust.event.user_alive".
        String token = mTestEnabled ? mTestEventToken : BaseConfig.getToken("sphinx.adjust.event." + name);
        // The test report goes out before the token check, so it is sent even when no event token
        // exists. nullText turns a missing value into the text "null".
        if (mTestEnabled) {
            TestUtil.event(nullText(adapter), nullText(placementId), nullText(type),
                    mDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION,
                    name, nullText(mTestToken));
        }
        // Without a token, nothing is tracked in Adjust.
        if (token == null) {
            Log.d(TAG, name + ": no event token");
            return;
        }
        // LinkedHashMap keeps insertion order. A pair in params whose key repeats a fixed key such
        // as "type" replaces that value but keeps the earlier position. The fixed keys put after
        // the loop replace any params of the same name.
        Map<String, String> values = new LinkedHashMap<>();
        values.put("event", name);
        values.put("type", type);
        values.put("adapter", adapter);
        values.put("placement_id", placementId);
        // The condition i + 1 < length drops a trailing key that has no value. For example,
        // ("display_id", "v1", "x") adds only display_id.
        for (int i = 0; i + 1 < params.length; i += 2) {
            values.put(params[i], params[i + 1]);
        }
        values.put("client_version", mClientVersion);
        values.put("ab_test_group_id", mAbTestGroupId);
        values.put("account_uid", mAccountUid);
        values.put("server_uid", mServerUid);
        if (mTestEnabled) {
            values.put("android_id", mAndroidId);
            values.put("gaid", mGAID);
        }
        AdjustEvent event = new AdjustEvent(token);
        for (Map.Entry<String, String> value : values.entrySet()) {
            // Null values are skipped, so userAlive sends no type, adapter or placement_id at all,
            // rather than empty ones.
            if (value.getValue() != null) {
                event.addCallbackParameter(value.getKey(), value.getValue());
            }
        }
        Adjust.trackEvent(event);
    }

    /**
     * Used only for the test report, which gets "null" where Adjust gets no parameter.
     */
    private static String nullText(String value) {
        return value == null ? "null" : value;
    }
}
