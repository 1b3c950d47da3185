package com.belralix.ads.base.listener;

/**
 * Test Listener
 */
public interface TestListener {

    /**
     * ok gives the outcome, and message and name describe it.
     */
    void onResult(boolean ok, String message, String name);
}
