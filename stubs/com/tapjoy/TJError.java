package com.tapjoy;

/** Stand-in error of the Tapjoy SDK. */
public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
