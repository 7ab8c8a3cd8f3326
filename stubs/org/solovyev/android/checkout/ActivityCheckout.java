package org.solovyev.android.checkout;

import android.app.Activity;

/** Stand-in of the billing library: the checkout of one activity and its purchase flow. */
public class ActivityCheckout extends Checkout {
    final Activity activity;
    PurchaseFlow purchaseFlow;

    ActivityCheckout(Activity activity) {
        this.activity = activity;
    }

    public void start() {
    }

    public void stop() {
    }

    public void createPurchaseFlow(RequestListener<Purchase> listener) {
        purchaseFlow = new PurchaseFlow(listener);
    }

    public PurchaseFlow getPurchaseFlow() {
        return purchaseFlow;
    }
}
