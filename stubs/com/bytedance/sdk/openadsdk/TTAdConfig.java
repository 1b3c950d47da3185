// Stand-in for the Pangle SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String mAppId;
    String mAppName;
    boolean mDebug;

    private TTAdConfig() {
    }

    public static class Builder {
        private String mAppId;
        private String mAppName;
        private boolean mDebug;

        public Builder appId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder appName(String appName) {
            mAppName = appName;
            return this;
        }

        public Builder debug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public TTAdConfig build() {
            TTAdConfig config = new TTAdConfig();
            config.mAppId = mAppId;
            config.mAppName = mAppName;
            config.mDebug = mDebug;
            return config;
        }
    }
}
