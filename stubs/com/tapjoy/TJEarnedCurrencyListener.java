package com.tapjoy;

/** Stand-in interface of the Tapjoy SDK. */
public interface TJEarnedCurrencyListener {
    void onEarnedCurrency(String currencyName, int amount);
}
