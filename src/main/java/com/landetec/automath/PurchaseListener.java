/*
 * Once the billing service is ready, starts an in-app purchase of the stored sku through the
 * Tutor's active checkout purchase flow. activeCheckout must be set before this runs.
 */
package com.landetec.automath;

import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;

class PurchaseListener extends Checkout.ListenerAdapter {
    final Tutor tutor;
    final String sku;

    PurchaseListener(Tutor tutor, String sku) {
        this.tutor = tutor;
        this.sku = sku;
    }

    @Override
    public void onReady(BillingRequests requests) {
        requests.purchase("inapp", sku, null, tutor.activeCheckout.getPurchaseFlow());
    }
}
