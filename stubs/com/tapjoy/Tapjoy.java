package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy offer-wall SDK, an ad service that can't be had here: connecting
 * succeeds, no currency is ever earned, and every placement has no offers.
 */
public class Tapjoy {
    static TJEarnedCurrencyListener currencyListener;
    static boolean connected;

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> options, TJConnectListener listener) {
        connected = true;
        if (listener != null) {
            listener.onConnectSuccess();
        }
        return true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        currencyListener = listener;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void trackPurchase(String currencyCode, String purchaseData, String purchaseSignature, String campaignId) {
    }
}
