package org.solovyev.android.checkout;

/** Stand-in interface of the billing library. */
public interface BillingRequests {
    void purchase(String product, String sku, String payload, PurchaseFlow purchaseFlow);
}
