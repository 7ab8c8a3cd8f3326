package org.solovyev.android.checkout;

/** Stand-in of the billing library's response codes. */
public final class ResponseCodes {
    public static final int BILLING_UNAVAILABLE = 3;
}
