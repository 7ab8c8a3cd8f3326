package org.solovyev.android.checkout;

/** Stand-in of the billing library: hands a purchase's outcome to its listener. */
public class PurchaseFlow {
    public final RequestListener<Purchase> listener;

    PurchaseFlow(RequestListener<Purchase> listener) {
        this.listener = listener;
    }
}
