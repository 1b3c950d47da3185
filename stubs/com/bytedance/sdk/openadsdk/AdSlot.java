// Stand-in for the Pangle SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String mCodeId;

    private AdSlot() {
    }

    public static class Builder {
        private String mCodeId;

        public Builder setCodeId(String codeId) {
            mCodeId = codeId;
            return this;
        }

        public AdSlot build() {
            AdSlot slot = new AdSlot();
            slot.mCodeId = mCodeId;
            return slot;
        }
    }
}
