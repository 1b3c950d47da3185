// Stand-in for the Tapjoy SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
