/*
 * Passes a finished checkout purchase on to the tutor screen's handler for submission, or reports
 * the error to the user.
 */
package com.landetec.automath;

import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;

/**
 * A completed purchase goes to PurchaseSubmitHandler; an unpaid one says so.
 */
class PurchaseFlowListener implements RequestListener<Purchase> {
    final Tutor tutor;
    final ResultCallback handler;

    PurchaseFlowListener(Tutor tutor, ResultCallback handler) {
        this.tutor = tutor;
        this.handler = handler;
    }

    @Override
    public void onSuccess(Purchase purchase) {
        // The currency is fixed as "USD" for every purchase; signature, data and sku are forwarded
        // as they are.
        handler.handlePurchase("USD", purchase.signature, purchase.data, purchase.sku);
    }

    @Override
    public void onError(int response, Exception e) {
        // Only the exception's message is shown, not the response code.
        tutor.showMessage("Purchase not completed: " + e.getMessage());
    }
}
