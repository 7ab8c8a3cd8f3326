/*
 * Handles the server reply to a points purchase. 1 means credited: it confirms, reloads the
 * balance and reports the purchase to analytics and Tapjoy. Any other reply is shown as the
 * message.
 */
package com.landetec.automath;

import com.tapjoy.Tapjoy;

class PurchaseResultCallback implements StringCallback {
    final PurchaseSubmitHandler owner;
    final String productSku;
    final String currency;
    final String purchaseData;
    final String purchaseSignature;

    PurchaseResultCallback(PurchaseSubmitHandler owner, String productSku, String currency, String purchaseData, String purchaseSignature) {
        this.owner = owner;
        this.productSku = productSku;
        this.currency = currency;
        this.purchaseData = purchaseData;
        this.purchaseSignature = purchaseSignature;
    }

    @Override
    public void onResponse(String response) {
        if (response.equals("1")) {
            owner.tutor.showMessage("Answer Points Credited!");
            owner.tutor.Credit_load();

            // Tracking runs only after the server accepts the purchase, so rejected purchases are
            // not reported.
            owner.tutor.trackPurchase(owner.productId, owner.productId, "points", 0.0, productSku, "question_ask");
            Tapjoy.trackPurchase(currency, purchaseData, purchaseSignature, null);
        } else {
            owner.tutor.showMessage(response);
        }
    }
}
