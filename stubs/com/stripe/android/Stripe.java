package com.stripe.android;

import com.stripe.android.model.Card;

/**
 * Stand-in for the Stripe payment SDK, a payment service that can't be had here: no token is
 * ever issued, so every card ends unpaid.
 */
public class Stripe {
    final String publishableKey;

    public Stripe(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void createToken(Card card, TokenCallback callback) {
        callback.onError(new Exception("The payment service is not available"));
    }
}
