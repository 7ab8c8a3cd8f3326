/*
 * Validates the card entered in the payment popup and, if it passes, asks Stripe for a token.
 * StripeTokenCallback then sends the token on to the server.
 */
package com.landetec.automath;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.stripe.android.Stripe;
import com.stripe.android.model.Card;

class PaymentSubmitListener implements View.OnClickListener {
    final PaymentDialogCallback owner;
    final View view;

    PaymentSubmitListener(PaymentDialogCallback owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        // Fields are read from the stored popup view. Month and year are parsed from the spinner
        // item text, so a non-numeric item makes Integer.valueOf throw.
        Card card = new Card(((TextView) this.view.findViewById(R.id.payment_number)).getText().toString(), Integer.valueOf(((Spinner) this.view.findViewById(R.id.payment_month)).getSelectedItem().toString()), Integer.valueOf(((Spinner) this.view.findViewById(R.id.payment_year)).getSelectedItem().toString()), ((TextView) this.view.findViewById(R.id.payment_cvc)).getText().toString());
        if (!card.validateCard()) {
            // Only the first failing check is reported, in the order number, expiry, CVC. A
            // generic message is shown if none of these three fails alone.
            if (!card.validateNumber()) {
                owner.tutor.showMessage("The card number that you entered is invalid");
            } else if (!card.validateExpiryDate()) {
                owner.tutor.showMessage("The expiration date that you entered is invalid");
            } else if (!card.validateCVC()) {
                owner.tutor.showMessage("The CVC code that you entered is invalid");
            } else {
                owner.tutor.showMessage("The card details that you entered are invalid");
            }
        } else {
            // The info dialog stays up until the token callback hides it, or it is hidden below if
            // createToken throws.
            owner.tutor.showInfoDialog();
            try {
                new Stripe("YOUR_STRIPE_PUBLISHABLE_KEY").createToken(card, new StripeTokenCallback(this));
            } catch (Exception e) {
                owner.tutor.hideInfoDialog();
            }
        }
    }
}
