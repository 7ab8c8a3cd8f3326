/*
 * Receives Stripe's token result. On success it hides the info dialog and posts the token id and
 * email to customer, with the reply going to CustomerCallback; on error it shows Payment Invalid.
 */
package com.landetec.automath;

import android.widget.EditText;

import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

class StripeTokenCallback extends TokenCallback {
    final PaymentSubmitListener owner;

    StripeTokenCallback(PaymentSubmitListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Token token) {
        owner.owner.tutor.hideInfoDialog();
        // The email is read from the stored popup view when the token arrives, not when submit was
        // pressed.
        owner.owner.tutor.postRequestWithOptions("customer", new CustomerCallback(this), owner.owner.tutor.buildMultipartForm(owner.owner.tutor.mapOf("token", token.getId(), "email", ((EditText) owner.view.findViewById(R.id.payment_email)).getText().toString())), owner.owner.tutor.mapOf("loading", true));
    }

    @Override
    public void onError(Exception e) {
        owner.owner.tutor.showMessage("Payment Invalid");
    }
}
