// Stand-in for Facebook Audience Network (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.ads;

public class AdError {
    /**
     * Package-private in this stub, while Audience Network exposes NO_FILL_ERROR_CODE, 1001, as a
     * public constant.
     */
    static final int NO_FILL_ERROR_CODE = 1001;

    private final int mErrorCode;
    private final String mErrorMessage;

    AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * The fill rule: null when the id fills, else the error a load of it reports. An id starting
     * with "nofill" takes its numeric suffix as the code ("nofill-1002" gives 1002), else 1001.
     */
    static AdError forLoad(String id) {
        if (id == null || id.isEmpty()) {
            return new AdError(NO_FILL_ERROR_CODE, "Empty placement id");
        }
        if (!id.startsWith("nofill")) {
            return null;
        }
        int code = NO_FILL_ERROR_CODE;
        try {
            code = Integer.parseInt(id.substring(id.lastIndexOf('-') + 1));
        } catch (NumberFormatException e) {
            // no numeric suffix: keep the no-fill code
        }
        return new AdError(code, "No fill");
    }
}
