// Stand-in for Facebook Audience Network (an ad service that is not rebuilt here), written from this project's callers.
package com.facebook.ads;

/**
 * The ad object handed back to listener callbacks. Callers read nothing from it.
 */
public interface Ad {
}
