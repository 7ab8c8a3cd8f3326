package org.solovyev.android.checkout;

/** Stand-in of the billing library: a completed purchase as the store signs it. */
public class Purchase {
    public final String sku;
    public final String data;
    public final String signature;

    public Purchase(String sku, String data, String signature) {
        this.sku = sku;
        this.data = data;
        this.signature = signature;
    }
}
