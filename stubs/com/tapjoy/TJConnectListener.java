package com.tapjoy;

/** Stand-in interface of the Tapjoy SDK. */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
