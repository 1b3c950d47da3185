// Stand-in for the Tapjoy SDK (an ad service that is not rebuilt here), written from this project's callers.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
