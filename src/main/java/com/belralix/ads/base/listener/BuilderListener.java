/*
 * Two callbacks that tell a builder's caller whether building succeeded or failed.
 */
package com.belralix.ads.base.listener;

/**
 * Builder Listener
 */
public interface BuilderListener {

    void onSuccess();
    void onFailure(String message);

}
