// Stand-in for the Tapjoy SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
