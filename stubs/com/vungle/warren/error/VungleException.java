// Stand-in for the Vungle SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.vungle.warren.error;

public class VungleException extends Exception {
    private final int mExceptionCode;

    public VungleException(int exceptionCode, String message) {
        super(message);
        mExceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return mExceptionCode;
    }
}
