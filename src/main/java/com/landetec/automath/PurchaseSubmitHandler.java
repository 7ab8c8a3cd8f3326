/*
 * Receives a completed store purchase and posts its signature and data as a multipart form to
 * points_buy, with loading on. The reply goes to PurchaseResultCallback, together with the
 * currency, data and signature needed for tracking.
 */
package com.landetec.automath;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

class PurchaseSubmitHandler extends ResultCallback {
    final Tutor tutor;
    final String productId;

    PurchaseSubmitHandler(Tutor tutor, String productId) {
        super(tutor);
        this.tutor = tutor;
        this.productId = productId;
    }

    @Override
    void handlePurchase(String currency, String purchaseSignature, String purchaseData, String productSku) {
        // The parameters arrive as currency, signature, data, sku, but PurchaseResultCallback
        // takes sku, currency, data, signature, so they are reordered here.
        tutor.postMultipartWithParams("points_buy", new PurchaseResultCallback(this, productSku, currency, purchaseData, purchaseSignature), new MultipartBuilder().type(MultipartBuilder.FORM).addPart(Headers.of("Content-Disposition", "form-data; name=\"purchase_signature\""), RequestBody.create(null, purchaseSignature)).addPart(Headers.of("Content-Disposition", "form-data; name=\"purchase_data\""), RequestBody.create(null, purchaseData)), tutor.mapOf("loading", true));
    }
}
