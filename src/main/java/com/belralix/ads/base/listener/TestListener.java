package com.belralix.ads.base.listener;

/**
 * Test Listener
 */
public interface TestListener {

    /**
     * success gives the outcome, and errorCode and errorMessage describe a failure.
     */
    void onResult(boolean success, String errorCode, String errorMessage);
}
